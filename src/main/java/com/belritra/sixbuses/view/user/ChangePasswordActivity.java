/*
 * Lets a signed-in user set a first password or change the current one, with the mode chosen by
 * the EXTRA_TYPE extra on start. submit checks the fields for that mode and calls setPassword or
 * resetPassword. Both answers go through onAccountResult, which ChangeEmailActivity also calls for
 * its own answer. That shared handler reports a failure in place, while a success stores the user,
 * broadcasts it and closes the screen with RESULT_OK.
 */
package com.belritra.sixbuses.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.presenter.user.UserPresenter;
import com.belritra.sixbuses.presenter.user.UserView;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Sets the first password of an account that has none (EXTRA_TYPE 1, /setPassword) or changes
 * the password (EXTRA_TYPE 2, /reset with the current one). EXTRA_FLAG is the caller's request
 * code. On success the stored user is replaced, 40003 refreshes the Me page and RESULT_OK tells
 * the account screen to redraw.
 */
public class ChangePasswordActivity extends AbstractLinkActivity implements UserView {

    public static final int TYPE_SET = 1;
    public static final int TYPE_CHANGE = 2;

    @ViewInject(R.id.et_old_password)
    private EditText mEtOldPassword;
    @ViewInject(R.id.et_new_password)
    private EditText mEtNewPassword;

    private final UserPresenter userPresenter = new UserPresenter(this);
    private UserEntity userEntity;
    /**
     * Every check compares this with TYPE_SET alone, so any value other than 1 behaves as a
     * change.
     */
    private int type;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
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
        userEntity = LinkApplication.getApplication().getUserInfo();
        // With no signed-in user the screen closes, and the return keeps the lines below from
        // reading the user.
        if (userEntity == null) {
            finish();
            return;
        }
        // A missing extra means a change. Example: EXTRA_TYPE 1 hides the current-password field
        // and titles the screen with set_password.
        type = getIntent().getIntExtra("EXTRA_TYPE", TYPE_CHANGE);
        mTitle.setTitle(getString(type == TYPE_SET ? R.string.set_password : R.string.change_password));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        mEtOldPassword.setVisibility(type == TYPE_SET ? View.GONE : View.VISIBLE);
    }

    @Event(R.id.tv_password_submit)
    private void submit(View view) {
        // Unlike on the email screen these are not trimmed, so leading or trailing spaces stay
        // part of the password.
        String oldPassword = mEtOldPassword.getText().toString();
        String newPassword = mEtNewPassword.getText().toString();
        // The current password is needed only when changing; an empty new password stops the
        // submit in both modes.
        if ((type != TYPE_SET && TextUtils.isEmpty(oldPassword)) || TextUtils.isEmpty(newPassword)) {
            CustomToast.showToast(this, getString(R.string.password_enter), R.drawable.ic_toast_fail);
            return;
        }
        KeyBoardHelper.hideSoftInput(this);
        showLoadingDialog();
        if (type == TYPE_SET) {
            // Setting sends the email, the new password and the user held here; changing sends the
            // email with the current and the new password.
            userPresenter.setPassword(this, userEntity.getEmail(), newPassword, userEntity, UserEntity.class);
        } else {
            userPresenter.resetPassword(this, userEntity.getEmail(), oldPassword, newPassword, UserEntity.class);
        }
    }

    /**
     * The answer to an account change, here and in ChangeEmailActivity: a failure is shown; on
     * success the answered user is stored, 40003 refreshes the Me page, RESULT_OK tells the account
     * screen to redraw and the screen closes. Returns the user the screen holds from now on.
     */
    static UserEntity onAccountResult(AbstractLinkActivity activity, UserEntity userEntity, Object response) {
        activity.dimissDialog();
        ResponseBean responseBean = (ResponseBean) response;
        // On failure the screen stays open and keeps the same user, so the form can be sent again.
        if (!"00000".equals(responseBean.getCode().getError())) {
            CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
            return userEntity;
        }
        // The user is replaced only when the answer holds one; otherwise the old user is kept and
        // is still the one sent with 40003.
        if (responseBean.getData() instanceof UserEntity) {
            userEntity = (UserEntity) responseBean.getData();
            activity.setUserInfo(userEntity);
        }
        CustomToast.showToast(activity, responseBean.getCode().getMsg(), R.drawable.ic_toast_success);
        EventBusManager.sendEvent(new EventBase<>(40003, userEntity));
        // setResult comes before finish so that the caller receives RESULT_OK.
        activity.setResult(RESULT_OK);
        activity.finish();
        return userEntity;
    }

    @Override
    public void onPasswordSet(Object response) {
        // Both password answers take the shared path, and the returned user replaces the one held
        // here.
        userEntity = onAccountResult(this, userEntity, response);
    }

    @Override
    public void onPasswordReset(Object response) {
        userEntity = onAccountResult(this, userEntity, response);
    }

    @Override
    public void onEmailReset(Object response) {
    }

    @Override
    public void onEmailChecked(Object response) {
    }

    @Override
    public void onEmailTokenResponse(Object response) {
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
