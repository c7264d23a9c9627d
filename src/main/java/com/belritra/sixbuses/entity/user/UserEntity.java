package com.belritra.sixbuses.entity.user;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the backend's getUserInfo returns it. pwd_type is "password" when
 * the account still needs a password set and "reset" when it should be changed.
 */
public class UserEntity {

    private String id;
    private String username;
    private String email;
    @SerializedName(value = "is_pro", alternate = {"isPro"})
    private boolean pro;
    private String packageX;
    private String pwd_type;
    private boolean needBind;
    private boolean third;
    private boolean is_check;
    private boolean order_notice;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPro() {
        return pro;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getPwd_type() {
        return pwd_type;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public boolean isThird() {
        return third;
    }

    public void setThird(boolean third) {
        this.third = third;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public boolean isOrder_notice() {
        return order_notice;
    }
}
