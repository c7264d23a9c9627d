/*
 * Wraps the account endpoints for register, email check, login, password set, reset and recovery,
 * third-party login, user info and email change, and routes each reply to a UserView. Each request
 * method builds a URL from string resources, mostly api_url plus the level_2 segment, and fills a
 * map whose keys are also resource strings. It then calls the inherited httpEntity with the
 * endpoint path as a tag. onDataResponse switches on entity.getApi() over those same path
 * literals, so a path string and its case label go together.
 */
package com.belritra.sixbuses.presenter.user;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.third_login.ThirdLoginBean;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关操作 Presenter.
 */
public class UserPresenter<V> extends KyoBasePresenter {

    @Override
    public void onDataResponse(int arg, ResponseBean entity) {
        // A reply is ignored unless the view field is a UserView, and a null api string would make
        // the String switch throw NullPointerException.
        if (view instanceof UserView) {
            // Each (V) cast below is unchecked and erased, so nothing is checked here, and a
            // mismatched V fails later inside the view.
            switch (entity.getApi()) {
                case "/changeEmail":
                    ((UserView<V>) view).onEmailReset((V)entity);
                    break;
                // resetPassword tags its request with /reset, so password changes arrive here,
                // while /setPassword goes to onPasswordSet.
                case "/reset":
                    ((UserView<V>) view).onPasswordReset((V)entity);
                    break;
                // With no break, a register reply calls onRegistorResponse first and then
                // onLoginResult, in that order.
                case "/register":
                    ((UserView<V>) view).onRegistorResponse((V)entity);
                    // 注册响应同样作为登录结果分发
                case "/login":
                    ((UserView<V>) view).onLoginResult((V)entity);
                    // This single break ends both the register and the login paths.
                    break;
                // getUserInfo and getUserInfoByGuid both tag their requests with this path, so
                // either reply arrives at onUserInfoResult.
                case "/getUserInfo":
                    ((UserView<V>) view).onUserInfoResult((V)entity);
                    break;
                case "/sendEmailToken":
                    ((UserView<V>) view).onEmailTokenResponse((V)entity);
                    break;
                case "/checkEmail":
                    ((UserView<V>) view).onEmailChecked((V)entity);
                    break;
                case "/setPassword":
                    ((UserView<V>) view).onPasswordSet((V)entity);
                    break;
                // The forgot-password path is nested as /password/email, and it must match
                // forgetSend's tag character for character.
                case "/password/email":
                    ((UserView<V>) view).onForgetResponse((V) entity);
                    break;
                case "/oauthStore":
                    ((UserView<V>) view).onThirdLoginResponse((V)entity);
                    break;
            }
        }
    }

    /**
     * v goes to KyoBasePresenter, and onDataResponse later tests the inherited view field against
     * UserView.
     */
    public UserPresenter(Object v) {
        super(v);
    }

    // ***************************************   用户注册  **************************************
    /**
     *  用户注册
     **/
    public void registor(Context context,String email, String password, String alias, String lastName, Class clazz) {
        // Register joins api_url, the level_2 segment and the path, as every request method here
        // does except getUserInfoByGuid, which uses api_url2.
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/register");

        // A HashMap holds the form fields, so if two key resources resolved to the same name, the
        // later put would overwrite the earlier one.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_user_name), alias);
        params.put(context.getResources().getString(R.string.api_key_last_name), lastName);
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password),password);
        // Register sends api_value_platform and an unchanged api_value_product3, whereas login
        // sends platform_android and a lowercased api_value_product2.
        params.put(context.getResources().getString(R.string.api_key_platform),context.getResources().getString(R.string.api_value_platform));
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product3));
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/register", clazz,null);
    }
    // ***************************************  用户注册   ***********************************
    /*
     * 邮箱检查
     * @param email 邮箱
     * @param action 检测行为
     **/
    public void checkEmail(Context context, String email, String action, String firstName, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/checkEmail");

        // The email check sends no password or platform field, and action and firstName are
        // forwarded as given beside the fixed site and product values.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_action), action);
        params.put(context.getResources().getString(R.string.api_key_first_name), firstName);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product3));
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/checkEmail", clazz,null);
    }

    // *****************************************  登录   ********************************************
    /**
     * 登录
     *
     * @param email    邮箱
     * @param password 密码
     * @param clazz    实体类响应
     */
    public void login(Context context,String email, String password,  Class clazz) {
        // Every request in this class is a form POST through sendPostByForm, except
        // getUserInfoByGuid, which is a GET.
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/login");

        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password), password);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_platform),context.getResources().getString(R.string.platform_android));
        // toLowerCase() without arguments uses the device's default locale, so the product value
        // sent can vary with the locale for letters such as I.
        params.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product2).toLowerCase());

        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/login", clazz,null);
    }

    // *****************************************  忘记密码(密码发送)   **************************************
    /**
     *  忘记密码(密码发送)
     **/
    public void forgetSend(Context context,String email, String verifyCode, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/password/email");

        // Only the email and the two fixed product values go into the form, and the email is also
        // passed as the last argument of sendPostByForm, where most calls pass null.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product3));
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/password/email", clazz,email);
    }

    // *****************************************  第三方登录   ********************************************
    /**
     * 第三方登录
     *
     * @param bean  实体
     * @param clazz    实体类响应
     */
    public void getStoreLoginMsg(Context context, ThirdLoginBean bean, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/oauthStore");

        // TextUtils.isEmpty treats null and "" alike, so every bean field is sent as "" rather
        // than null when it is missing.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_user_id2), TextUtils.isEmpty(bean.getId())?"":bean.getId());
        params.put(context.getResources().getString(R.string.api_key_user_name), TextUtils.isEmpty(bean.getGivenName())?"":bean.getGivenName());
        params.put(context.getResources().getString(R.string.api_key_last_name), TextUtils.isEmpty(bean.getFamilyName())?"":bean.getFamilyName());
        params.put(context.getResources().getString(R.string.api_key_email), TextUtils.isEmpty(bean.getEmail())?"":bean.getEmail());
        // The password field carries the email value as well, with the same empty fallback.
        params.put(context.getResources().getString(R.string.api_key_password), TextUtils.isEmpty(bean.getEmail())?"":bean.getEmail());
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        // Whatever getDrive() returns is turned into text by concatenation, so 1 is sent as "1".
        params.put(context.getResources().getString(R.string.api_key_drive),""+bean.getDrive());
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/oauthStore", clazz,null);
    }

    // *****************************************  获取用户信息   ********************************************
    /**
     * 获取用户信息
     *
     * @param userId 用户 ID
     * @param clazz 实体类响应
     */
    public void getUserInfo(Context context, String email, String userId, Class clazz) {
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/getUserInfo");

        // The user-info form sends both email and userId, plus the same platform_android and
        // lowercased product values as login.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_user_id2), userId);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_platform),context.getResources().getString(R.string.platform_android));
        params.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product2).toLowerCase());
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/getUserInfo", clazz,null);
    }
    // *****************************************  通过 guid 获取用户信息   ********************************************

    /**
     * 通过 guid 获取用户信息
     *
     * @param clazz 实体类响应
     */
    public void getUserInfoByGuid(Context context, String guid, Class clazz) {
        // The query is built by hand from the api_url2 base, the path, "?", the guid key resource,
        // "=" and the guid as given. So guid abc yields .../getUserInfo?KEY=abc, and guid must
        // already be URL-safe, which is also why sendGet receives null params.
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url2))
                // API
                .append("/getUserInfo")
                // ?
                .append("?")
                // guid
                .append(context.getResources().getString(R.string.api_key_guid))
                // 等于号
                .append("=")
                // guid 值
                .append(guid);


        // 发送GET请求
        httpEntity.sendGet(context,urlBuilder, null, "/getUserInfo", clazz,null);
    }
    // *****************************************  设置密码   ********************************************

    /**
     * 设置密码
     *
     * @param email 用户邮箱
     * @param password 新密码
     * @param clazz 实体类
     * */
    public void setPassword(Context context, String email, String password, UserEntity user, Class clazz){
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/setPassword");

        // Only email, password and site go into the form, while user is handed to sendPostByForm
        // as its last argument instead of a form field.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password), password);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/setPassword", clazz,user);
    }

    // *************************************    修改密码   ************************************

    /**
     * 修改密码
     *
     * @param email 用户邮箱
     * @param password 密码
     * @param newPassword 新密码
     * @param clazz 实体类
     * */
    public void resetPassword(Context context, String email, String password, String newPassword, Class clazz){
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/reset");

        // The current password and newPassword travel under separate keys, with site as the only
        // fixed value and no platform or product field.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_password), password);
        params.put(context.getResources().getString(R.string.api_key_new_password), newPassword);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/reset", clazz,null);
    }
    // **************************  邮件验证   ***********************************
    /**
     * 获取邮箱验证码
     *
     * @param userId 用户 ID
     * @param email 用户邮箱
     * @param clazz 实体类
     * */
    public void sendEmailToken(Context context, String userId, String email, Class clazz){
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/sendEmailToken");

        // userId and email are sent with the site value and the unchanged api_value_product3
        // product value.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_user_id2), userId);
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_product2),context.getResources().getString(R.string.api_value_product3));
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/sendEmailToken", clazz,null);
    }

    // ********************************   修改邮箱   ***************************************
    /**
     * 修改邮箱
     * @param userId 用户 ID
     * @param email 邮箱
     * @param newEmail 新邮箱
     * @param token 以密码参数提交
     * @param source 类型
     * @param clazz 实体类
     * */
    public void changeEmail(Context context, String userId, String email, String newEmail, String token, String source, Class clazz){
        StringBuilder urlBuilder = new StringBuilder()
                // API URL
                .append(context.getResources().getString(R.string.api_url))
                //   2 级 API
                .append(context.getResources().getString(R.string.level_2))
                // API
                .append("/changeEmail");

        // The current email and newEmail go under separate keys, and source is sent under the
        // api_key_type key.
        Map<String, String> params = new HashMap<>();
        params.put(context.getResources().getString(R.string.api_key_user_id2), userId);
        params.put(context.getResources().getString(R.string.api_key_email), email);
        params.put(context.getResources().getString(R.string.api_key_new_email), newEmail);
        params.put(context.getResources().getString(R.string.api_key_site),context.getResources().getString(R.string.api_value_product));
        params.put(context.getResources().getString(R.string.api_key_password), token);
        params.put(context.getResources().getString(R.string.api_key_type), source);
        // 发送POST请求
        httpEntity.sendPostByForm(context,urlBuilder, params, "/changeEmail", clazz,null);
    }
}
