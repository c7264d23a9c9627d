/*
 * Lets a signed-in user move the account to a new email, proving it either with the password or
 * with a code mailed to the current address. sendCode asks for the code, and onEmailTokenResponse
 * remembers that one was sent. That flag decides the mode that submit passes along with the new
 * email and the secret. The answer goes to the shared onAccountResult in ChangePasswordActivity,
 * which stores the returned user and closes the screen on success.
 */
package com.belritra.sixbuses.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.presenter.user.UserPresenter;
import com.belritra.sixbuses.presenter.user.UserView;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Moves the account to a new email (/changeEmail). The change is confirmed with the account
 * password or with the code of a verification email (/sendEmailToken, as on the account screen).
 * On success the stored user is replaced, 40003 refreshes the Me page and RESULT_OK tells the
 * account screen to redraw.
 */
public class ChangeEmailActivity extends AbstractLinkActivity implements UserView {

    @ViewInject(R.id.tv_current_email)
    private CustomTextView mTvCurrentEmail;
    @ViewInject(R.id.et_new_email)
    private EditText mEtNewEmail;
    @ViewInject(R.id.et_email_secret)
    private EditText mEtSecret;

    private final UserPresenter userPresenter = new UserPresenter(this);
    /**
     * The signed-in user read on start; its id and current email go into both requests.
     */
    private UserEntity userEntity;
    /** A verification code was sent, so the secret is taken as that code. */
    private boolean tokenSent;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_email;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{userPresenter};
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // With no signed-in user the screen closes at once, and the return skips the lines below,
        // which read the user.
        userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity == null) {
            finish();
            return;
        }
        mTitle.setTitle(getString(R.string.email_change_title));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        mTvCurrentEmail.setText(getString(R.string.email_change_current, userEntity.getEmail()));
    }

    @Event(R.id.tv_email_send_code)
    private void sendCode(View view) {
        showLoadingDialog();
        // The code goes to the current address, not to the one typed in the new-email field.
        userPresenter.sendEmailToken(this, userEntity.getId(), userEntity.getEmail(), String.class);
    }

    @Event(R.id.tv_email_submit)
    private void submit(View view) {
        // Both fields are trimmed, so spaces around a pasted address or code are dropped.
        String newEmail = mEtNewEmail.getText().toString().trim();
        String secret = mEtSecret.getText().toString().trim();
        // Checks run in order (email present, email well formed, secret present), and the first
        // failure shows its toast and sends nothing.
        if (TextUtils.isEmpty(newEmail)) {
            CustomToast.showToast(this, getString(R.string.please_enter_email), R.drawable.ic_toast_fail);
            return;
        }
        if (!StringUtil.isEmailValid(newEmail)) {
            CustomToast.showToast(this, getString(R.string.please_enter_valid_email), R.drawable.ic_toast_fail);
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            CustomToast.showToast(this, getString(R.string.password_enter), R.drawable.ic_toast_fail);
            return;
        }
        KeyBoardHelper.hideSoftInput(this);
        showLoadingDialog();
        // The mode is token once any code was sent, even if the user then types the password.
        // Example: after one successful send, every submit from this screen goes out in token
        // mode.
        userPresenter.changeEmail(this, userEntity.getId(), userEntity.getEmail(), newEmail, secret,
                tokenSent ? "token" : "password", UserEntity.class);
    }

    @Override
    public void onEmailTokenResponse(Object response) {
        dimissDialog();
        ResponseBean responseBean = (ResponseBean) response;
        boolean ok = "00000".equals(responseBean.getCode().getError());
        // Once true it stays true: a later failed send keeps it set, and only a successful send
        // can set it.
        tokenSent = tokenSent || ok;
        CustomToast.showToast(this, responseBean.getCode().getMsg(), ok ? R.drawable.ic_toast_success : R.drawable.ic_toast_fail);
    }

    @Override
    public void onEmailReset(Object response) {
        // Keeps the returned user, so the screen holds the same user that was stored.
        userEntity = ChangePasswordActivity.onAccountResult(this, userEntity, response);
    }

    @Override
    public void onPasswordReset(Object response) {
    }

    @Override
    public void onPasswordSet(Object response) {
    }

    @Override
    public void onEmailChecked(Object response) {
    }

    @Override
    public void onUserInfoResult(Object response) {
    }

    @Override
    public void onLoginResult(Object response) {
    }

    @Override
    public void onRegistorResponse(Object response) {
    }

    @Override
    public void onForgetResponse(Object response) {
    }

    @Override
    public void onThirdLoginResponse(Object response) {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
