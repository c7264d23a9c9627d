package com.belritra.sixbuses.presenter.user;

import com.kcode.lib.presenter.base.KyoBaseView;

/**
 * 用户登录/注册/个人信息/密码修改/密码重置/邮箱修改.
 */
public interface UserView<R> extends KyoBaseView {
    // **************************   密码重置   *******************************
    /**
     * 密码重置
     *
     * @param model 实体
     * */
    void onPasswordReset(R model);

    /**
     * 设置密码
     * @param model 实体
     * */
    void onPasswordSet(R model);
    /**
     * 修改邮箱
     *
     * @param model 实体
     * */
    void onEmailReset(R model);

    /**
     * 邮箱检查
     * */
    void onEmailChecked(R model);

    /**
     * 发送邮件验证码
     * @param model 实体*/
    void onEmailTokenResponse(R model);

    /**
     * 用户信息响应
     *
     * @param model 实体
     */
    void onUserInfoResult(R model);

    /**
     * 用户登录响应
     *
     * @param model 实体
     */
    void onLoginResult(R model);

    /**
     * 注册结果
     *
     * @param model 返回的实体
     */
    void onRegistorResponse(R model);
    /**
     * 忘记密码响应结果
     *
     * @param model 返回的实体
     */
    void onForgetResponse(R model);
    /**
     * 第三方登录响应结果
     *
     * @param model 返回的实体
     */
    void onThirdLoginResponse(R model);
}
