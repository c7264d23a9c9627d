/*
 * Shows account settings for the user held by LinkApplication and runs email verification and
 * logout. initData decides which rows and labels are visible, and it runs again after any
 * RESULT_OK activity result and after fresh user info is stored. For verification, the tip link
 * calls sendEmailToken, a "00000" reply opens VerifyEmailDialog, and submitting that dialog calls
 * checkEmail. A "00000" reply to that check, or a "30001" token reply, fetches the user info,
 * which is saved, laid out again and broadcast. Presenter results come back through the UserView
 * callbacks.
 */
package com.belritra.sixbuses.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.SpeedUp;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.VerifyEmailDialog;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.presenter.user.UserPresenter;
import com.belritra.sixbuses.presenter.user.UserView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AccountSettingActivity extends AbstractLinkActivity implements CustomTitleView.TitleListener, UserView {

    /**
     * These request codes go to the child activities, but onActivityResult never reads
     * requestCode, so each code triggers the same refresh.
     */
    public static final int    CHANGE_EMAIL  = 10001;   //修改邮箱
    public static final int    CHANGE_PASSWORD  = 10002;   //修改密码
    public static final int    INIT_PASSWORD  = 10003;   //初始化密码
    @ViewInject(R.id.tv_email)
    private CustomTextView mTvEmail;
    @ViewInject(R.id.tv_tip)
    private CustomTextView mTvTip;
    @ViewInject(R.id.tv_passowrd)
    private CustomTextView mTvPassword;
    @ViewInject(R.id.rl_email)
    private LinearLayout mLlEmail;
    /**
     * The user object is taken from LinkApplication in initData and stays null when no user is
     * logged in. changePassword checks it for null.
     */
    private UserEntity userEntity;
    /**
     * The presenter is built in the field initializer with this activity as its view, so it exists
     * before getPresenters hands it to the base class.
     */
    private UserPresenter userPresenter = new UserPresenter<>(this);
    private VerifyEmailDialog mVerifyDialog;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_settings;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter};
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        mTitle.setTitle(getResources().getString(R.string.account_setting));

        if (showImmersion()){
            StatusBarUtils.setHeightAndPadding(this,mTitle.getTitleBar());
        }

        initDialog();
        initData();
    }

    /**
     * The branches work like this. If no user is stored, nothing changes. If the account needs
     * binding, the email row stays hidden and the password row reads set_password. If it is a
     * third-party account, the email row stays hidden and the password row reads change_password.
     * Any other account shows its email and a tip that depends on verification.
     */
    private void initData() {
        if (LinkApplication.getApplication().getUserInfo() != null){
            userEntity = LinkApplication.getApplication().getUserInfo();
            // The email row is hidden first on every run, so a rerun after the account state
            // changes does not leave a stale row visible.
            mLlEmail.setVisibility(View.GONE);
            if (userEntity.isNeedBind()){          //更改为设置密码
                mTvPassword.setText(getResources().getString(R.string.set_password));
            }else {
                if (!userEntity.isThird()){    //邮箱未设置   不是第三方账号则绑定邮箱
                    // The tip carries the resend link, so it shows while the email is unverified.
                    mTvTip.setVisibility(userEntity.isIs_check() ? View.GONE : View.VISIBLE);
                    if (!userEntity.isIs_check()){
                        // The link span is applied only when the tip is visible.
                        setUnderLine(userEntity.getEmail());
                    }

                    mLlEmail.setVisibility(View.VISIBLE);
                    mTvEmail.setText(userEntity.getEmail());
                }

                mTvPassword.setText(getResources().getString(R.string.change_password));
            }
        }

    }


    /**
     * 发送邮箱验证链接未点击
     * @param text
     */
    private void setUnderLine(String text) {
        // The span is built on the tip text that is already set, which comes from the layout.
        String content = mTvTip.getText().toString();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View widget) {
               // The token response arrives in onEmailTokenResponse.
               userPresenter.sendEmailToken(AccountSettingActivity.this,userEntity.getId(), userEntity.getEmail(),String.class);
            }
        };
        // The link always covers the last 12 characters. For example, a 60-character tip gets a
        // span from 48 to 60, so the clickable words must be the tip's final 12 characters.
        int start = content.length() - 12;
        int end = content.length();
        mTvTip.setText(StringUtil.getUnderLineSpannable(clickableSpan,content,start,end));
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initDialog() {
        //初始化dialog
        mVerifyDialog = new VerifyEmailDialog(this);
        // The dialog is created once per initEvent and reused for every showTipDialog call.
        mVerifyDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                // The submitted values are ignored. This check always uses the stored email, and
                // its result goes to onEmailChecked.
                userPresenter.checkEmail(AccountSettingActivity.this,userEntity.getEmail(),"check","",String.class);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void dimissVerifyDialog(){
        if (mVerifyDialog != null){
            mVerifyDialog.dismiss();
        }
    }

    private void showTipDialog(String email) {

        String content = "we've sent you an email to "+email+" to confirm your account.Please check it in your Inbox or Spam.";

        // The email was just inserted into content, so indexOf always finds it, and the colored
        // span exactly covers the address.
        int start = content.indexOf(email);
        int end = start+email.length();

        SpannableString spannableString = StringUtil.getColorSpannable(getResources().getColor(R.color.colorPrimary), content, start, end);
        mVerifyDialog.showDialog(getResources().getString(R.string.email_verifing),spannableString);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result reloads the display from LinkApplication, which the child screen
        // presumably updated.
        if (resultCode == RESULT_OK){
            L.e("onActivityResult","onActivityResult");
            initData();
        }
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int position) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onRegistorResponse(Object response) {

    }

    @Override
    public void onLoginResult(Object response) {

    }

    @Override
    public void onForgetResponse(Object response) {

    }

    @Event(R.id.rl_modify_password)
    private void changePassword(View view){
        if (userEntity != null){
            if (userEntity.isNeedBind()){//需要绑定邮箱
                // A bound account gets TYPE_SET, and every other account gets TYPE_CHANGE, each
                // with its own request code.
                IntentHelper.toChangePassword(this, ChangePasswordActivity.TYPE_SET,INIT_PASSWORD);
            }else {   //修改密码
                IntentHelper.toChangePassword(this, ChangePasswordActivity.TYPE_CHANGE,CHANGE_PASSWORD);
            }

        }
    }

    @Event(R.id.rl_change_email)
    private void changeEmail(View view){
        jump4Result(this,ChangeEmailActivity.class,null,CHANGE_EMAIL);
    }

    @Event(R.id.tv_logout)
    private void logout(View view){
        // Pro users also have speed-up turned off, and event 20026 is posted before the stored
        // state is cleared.
        if (LinkApplication.getApplication().isPro()) {
            SpeedUp.getInstance().allSpeedUp(false);
            EventBusManager.sendEvent(new EventBase<>(20026));
        }
        // The stored HOME_DATA_ID is reset to an empty string.
        SharedPreferencesUtils.setKey(this, "HOME_DATA_ID", "");
        setUserInfo(null);   //刷新用户登录信息
        // Both events are posted after the user info has been set to null, and the activity then
        // closes.
        EventBusManager.sendEvent(new EventBase<>(40005));
        EventBusManager.sendEvent(new EventBase<>(40003));
        finish();
    }

    @Override
    public void onEmailTokenResponse(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        // The loading dialog is dismissed before branching, so every response outcome closes it.
        dimissDialog();
        // There are three outcomes: "00000" shows the sent-mail dialog, "30001" fetches user info
        // directly, and any other code shows the server message.
        if (responseBean.getCode().getError().equals("00000")){   //请求验证邮箱成功

            showTipDialog(userEntity.getEmail());

        }else if (responseBean.getCode().getError().equals("30001")){  //验证成功
            userPresenter.getUserInfo(this, userEntity.getEmail(),userEntity.getId(),UserEntity.class);
        }
        else {
            CustomToast.showToast(this,responseBean.getCode().getMsg(),R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onEmailReset(Object response) {

    }

    @Override
    public void onEmailChecked(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        // Only "00000" leads to a user-info request. Any other code leaves the dialog open and
        // shows the server message.
        if (responseBean.getCode().getError().equals("00000")){   //邮箱已验证  再次请求接口获取信息
            userPresenter.getUserInfo(this, userEntity.getEmail(),userEntity.getId(),UserEntity.class);
        }else {   //邮箱未验证
            CustomToast.showToast(this,responseBean.getCode().getMsg(),R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onThirdLoginResponse(Object response) {

    }

    @Override
    public void onUserInfoResult(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        // The verify dialog closes whether or not the request succeeded.
        dimissVerifyDialog();
        if (responseBean.getCode().getError().equals("00000")){ //设置成功
            UserEntity newUserInfo = (UserEntity) responseBean.getData();
            // Forcing both flags to false makes initData take the bound, non-third-party branch,
            // so the email row and the change_password label appear.
            newUserInfo.setNeedBind(false);
            newUserInfo.setThird(false);
            setUserInfo(newUserInfo);   //刷新用户登录信息
            initData();//更改邮箱 布局
            CustomToast.showToast(this,getResources().getString(R.string.account_has_verify),R.drawable.ic_toast_fail);
            // The refreshed user travels with event 40003, unlike the logout event 40003, which
            // carries no data.
            EventBusManager.sendEvent(new EventBase<>(40003,newUserInfo));
        }else {
            CustomToast.showToast(this,responseBean.getCode().getMsg(),R.drawable.ic_toast_fail);
        }
    }

    @Override
    public void onPasswordSet(Object response) {

    }

    @Override
    public void onPasswordReset(Object response) {

    }
}
