/*
 * Collects a feedback message and an optional email, checks them, and posts them as a form
 * together with the problem details read from the launching intent. initEvent reads the extras and
 * pre-fills the email. submit checks its inputs, shows a loading dialog and sends the form through
 * HttpEntity. The answer comes back through mFeedbackPresenter to onFeedbackResponse. That method
 * closes the dialog, then either finishes the screen or shows an error toast and keeps the form so
 * the user can try again.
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
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.http.HttpEntity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * Contact us / feedback form: an email (optional, the user's own when logged in) and a message,
 * posted to {api_url2}/feedback together with the problem the caller passed: EXTRA_TYPE (-1 a
 * plain message), EXTRA_FLAG (its error code) and EXTRA_URL (the address concerned).
 */
public class ContactFeedbackActivity extends BaseLinkActivity {

    @ViewInject(R.id.edit_email)
    private EditText mEditEmail;
    @ViewInject(R.id.edit_detail)
    private EditText mEditDetail;

    /**
     * Read once in initEvent; -1 when the caller gave no EXTRA_TYPE.
     */
    private int type;
    private int errorCode;
    /**
     * Null when the intent has no EXTRA_URL; submit then sends an empty string.
     */
    private String url;

    /**
     * Receives the answer to the /feedback post; arg is ignored and every answer goes to
     * onFeedbackResponse.
     */
    private final KyoBasePresenter mFeedbackPresenter = new KyoBasePresenter(this) {
        @Override
        public void onDataResponse(int arg, ResponseBean entity) {
            onFeedbackResponse(entity);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_contact_feedback;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setTitle(getString(R.string.contact_feedback_title));
        type = getIntent().getIntExtra("EXTRA_TYPE", -1);
        errorCode = getIntent().getIntExtra("EXTRA_FLAG", 0);
        url = getIntent().getStringExtra("EXTRA_URL");
        UserEntity user = LinkApplication.getApplication().getUserInfo();
        // Only a logged-in user with a stored email gets the field pre-filled, and the user may
        // still edit or clear it.
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            mEditEmail.setText(user.getEmail());
        }
    }

    @Event(R.id.tv_submit)
    private void submit(View view) {
        String email = mEditEmail.getText().toString().trim();
        String detail = mEditDetail.getText().toString().trim();
        // Checks run in this order: the message first, because it is the one required field, then
        // the email format, then the network.
        if (TextUtils.isEmpty(detail)) {
            CustomToast.showToast(this, getString(R.string.contact_feedback_empty), R.drawable.ic_toast_fail);
            return;
        }
        // An empty email skips the format check and is sent as an empty string.
        if (!TextUtils.isEmpty(email) && !StringUtil.isEmailValid(email)) {
            CustomToast.showToast(this, getString(R.string.please_enter_valid_email), R.drawable.ic_toast_fail);
            return;
        }
        // Returns before showing the loading dialog, so being offline never leaves a dialog open.
        if (!NetWorkUtils.isNetAvaliable(this)) {
            CustomToast.showToast(this, getString(R.string.please_check_your_network), R.drawable.ic_toast_fail);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("url", url == null ? "" : url);
        // Without EXTRA_FLAG this sends "0".
        params.put("errorCode", String.valueOf(errorCode));
        // The kind of problem; a plain message has none.
        params.put("exception", type < 0 ? "" : String.valueOf(type));
        params.put("detail", detail);
        // The dialog is dismissed only in onFeedbackResponse, so every request has to come back
        // through the presenter.
        showLoadingDialog();
        new HttpEntity(mFeedbackPresenter).sendPostByForm(this,
                new StringBuilder(getString(R.string.api_url2)).append("/feedback"), params, "/feedback", String.class, null);
    }

    private void onFeedbackResponse(ResponseBean entity) {
        dimissDialog();
        // "00000" is treated as success; the server's message is preferred over the default text,
        // and the screen then closes.
        if ("00000".equals(entity.getCode().getError())) {
            String msg = entity.getCode().getMsg();
            CustomToast.showToast(this, TextUtils.isEmpty(msg) ? getString(R.string.feedback_sent) : msg, R.drawable.ic_toast_success);
            finish();
            return;
        }
        // The backend's reason, or the network hint when no answer came.
        String msg = entity.getCode().getMsg();
        // An empty message and HttpEntity.ERROR_FAILED both fall back to the network hint, and the
        // form stays open for another try.
        if (TextUtils.isEmpty(msg) || HttpEntity.ERROR_FAILED.equals(entity.getCode().getError())) {
            msg = getString(R.string.please_check_your_network);
        }
        CustomToast.showToast(this, msg, R.drawable.ic_toast_fail);
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
