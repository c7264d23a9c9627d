/*
 * Runs one form in two modes, log in and sign up, switched by register, plus a forgot-password
 * dialog. submit checks the email and password. It then logs in directly or, when signing up,
 * checks the email first. In that case onEmailChecked calls registor, and onLoginResult handles
 * both a plain login and the login that follows a registration. Every server answer arrives
 * through a UserView callback as a ResponseBean, where "00000" means success, and the loading
 * dialog is closed in the answer callback that ends each path.
 */
package com.belritra.sixbuses.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.dialog.ForgetPasswordDialog;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.presenter.user.UserPresenter;
import com.belritra.sixbuses.presenter.user.UserView;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Log in or create an account with email and password, or ask for a password reset email. A
 * logged-in user is kept (USER_INFO, GUID) and announced with 5001 (40002 as well when pro).
 */
public class LoginActivity extends AbstractLinkActivity implements UserView {

    @ViewInject(R.id.et_login_name)
    private EditText mEtName;
    @ViewInject(R.id.et_login_email)
    private EditText mEtEmail;
    @ViewInject(R.id.et_login_password)
    private EditText mEtPassword;
    @ViewInject(R.id.tv_login_submit)
    private CustomTextView mTvSubmit;
    @ViewInject(R.id.tv_login_switch)
    private CustomTextView mTvSwitch;

    /**
     * Returned by getPresenters; its answers arrive through the UserView methods below.
     */
    private final UserPresenter userPresenter = new UserPresenter(this);
    private ForgetPasswordDialog mForgetDialog;
    /** Creating an account: the name shows and the email is checked before /register. */
    private boolean register;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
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
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // Built here, so forgetPassword relies on initEvent having run.
        mForgetDialog = new ForgetPasswordDialog(this);
        mForgetDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                // The loading dialog opened here is closed in onForgetResponse, which also closes
                // the forget dialog on success.
                showLoadingDialog();
                userPresenter.forgetSend(LoginActivity.this, String.valueOf(data[0]), "", String.class);
            }

            @Override
            public void onCancel() {
            }
        });
        // register starts false, so the screen opens in log-in mode.
        showMode();
    }

    /**
     * Every mode-dependent text and view is set here from register, so both modes stay consistent
     * after each switch.
     */
    private void showMode() {
        String action = getString(register ? R.string.login_sign_up : R.string.log_in);
        mTitle.setTitle(action);
        mTvSubmit.setText(action);
        mTvSwitch.setText(getString(register ? R.string.login_have_account : R.string.login_create_account));
        // The name field is used only when signing up and is hidden in log-in mode.
        mEtName.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    @Event(R.id.tv_login_switch)
    private void switchMode(View view) {
        register = !register;
        showMode();
    }

    @Event(R.id.tv_login_forget)
    private void forgetPassword(View view) {
        mForgetDialog.showDialog(getString(R.string.login_forget_title));
    }

    @Event(R.id.tv_login_submit)
    private void submit(View view) {
        String email = mEtEmail.getText().toString().trim();
        // Checks run in this order: empty email, email format, empty password. The password is not
        // trimmed, so a password of only spaces passes.
        if (TextUtils.isEmpty(email)) {
            CustomToast.showToast(this, getString(R.string.please_enter_email), R.drawable.ic_toast_fail);
            return;
        }
        if (!StringUtil.isEmailValid(email)) {
            CustomToast.showToast(this, getString(R.string.please_enter_valid_email), R.drawable.ic_toast_fail);
            return;
        }
        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            CustomToast.showToast(this, getString(R.string.password_enter), R.drawable.ic_toast_fail);
            return;
        }
        // The keyboard is hidden only once every check passes, so the user can still correct the
        // input after an error toast.
        KeyBoardHelper.hideSoftInput(this);
        showLoadingDialog();
        if (register) {
            // The account is made only for an email that is still free.
            userPresenter.checkEmail(this, email, "register", mEtName.getText().toString().trim(), String.class);
        } else {
            // The password is sent untrimmed, the same as on registration.
            userPresenter.login(this, email, mEtPassword.getText().toString(), String.class);
        }
    }

    @Override
    public void onEmailChecked(Object response) {
        ResponseBean responseBean = (ResponseBean) response;
        // A free email goes on to registration with the current field values, and the loading
        // dialog stays open until onLoginResult.
        if (isOk(responseBean)) {
            userPresenter.registor(this, mEtEmail.getText().toString().trim(), mEtPassword.getText().toString(),
                    mEtName.getText().toString().trim(), "", String.class);
        } else {
            // A taken email or any other error stops here and closes the dialog.
            dimissDialog();
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    /** Followed by onLoginResult with the same answer, which logs the new user in. */
    @Override
    public void onRegistorResponse(Object response) {
        // Only the trace is recorded here; the dialog and the new user are handled in
        // onLoginResult.
        if (isOk((ResponseBean) response)) {
            DataTrace.dataTrace(this, "register_success", null);
        }
    }

    @Override
    public void onLoginResult(Object response) {
        dimissDialog();
        ResponseBean responseBean = (ResponseBean) response;
        // user is null on an error code or when jsonToObject returns no object; in both cases the
        // server's message is shown.
        UserEntity user = isOk(responseBean) ? GsonUtils.jsonToObject(String.valueOf(responseBean.getData()), UserEntity.class) : null;
        if (user == null) {
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
            return;
        }
        // Stays empty when the data is not a JSON object, and optString returns "" when the guid
        // key is missing.
        String guid = "";
        try {
            // The user answer carries the GUID that later refreshes the user (getUserInfoByGuid).
            guid = new JSONObject(String.valueOf(responseBean.getData())).optString("guid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read before setUserInfo, so the comparison uses the state from before this login and
        // 40002 is sent only when the user goes from not pro to pro.
        boolean wasPro = LinkApplication.getApplication().isPro();
        setUserInfo(user);
        LinkApplication.getApplication().setGuid(guid);
        // The GUID is kept both in the application object and in preferences.
        SharedPreferencesUtils.setKey(this, "GUID", guid);
        if (!wasPro && user.isPro()) {
            EventBusManager.sendEvent(new EventBase<>(40002));
        }
        // 5001 is sent on every successful login; 40002, when sent, goes out before it.
        EventBusManager.sendEvent(new EventBase<>(5001));
        CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_success);
        finish();
    }

    /** A sign-in through another service answers like a login. */
    @Override
    public void onThirdLoginResponse(Object response) {
        onLoginResult(response);
    }

    @Override
    public void onForgetResponse(Object response) {
        dimissDialog();
        ResponseBean responseBean = (ResponseBean) response;
        // On success the forget dialog closes; on failure it stays open so the email can be
        // corrected.
        if (isOk(responseBean)) {
            mForgetDialog.dismiss();
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_success);
        } else {
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        }
    }

    private static boolean isOk(ResponseBean responseBean) {
        // Only the code "00000" counts as success.
        return "00000".equals(responseBean.getCode().getError());
    }

    /**
     * These UserView callbacks have nothing to do on this screen.
     */
    @Override
    public void onPasswordReset(Object response) {
    }

    @Override
    public void onPasswordSet(Object response) {
    }

    @Override
    public void onEmailReset(Object response) {
    }

    @Override
    public void onEmailTokenResponse(Object response) {
    }

    @Override
    public void onUserInfoResult(Object response) {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
