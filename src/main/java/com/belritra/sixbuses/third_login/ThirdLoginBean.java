package com.belritra.sixbuses.third_login;

/**
 * An account handed over by a third-party sign-in: its id there, names, email and the provider
 * ("drive").
 */
public class ThirdLoginBean {

    private String id;
    private String givenName;
    private String familyName;
    private String email;
    private String drive;

    public ThirdLoginBean(String id, String givenName, String familyName, String email, String drive) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.drive = drive;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getDrive() {
        return drive;
    }
}
