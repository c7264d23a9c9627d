/*
 * Base for feedback forms whose subclasses supply a layout with edit_email, edit_detail, iv_close
 * and tv_submit. init_dialog inflates that layout at screen size, and showDialog stores the
 * exception and clears the description. On submit, onClick validates the email, checks the
 * network, and passes five values to onSubmitListener. The default listener set in the constructor
 * posts them through HttpEntity with mFeedbackPresenter, whose onDataResponse routes the answer to
 * onFeedbackResponse. The form closes only on a success code, so after a failed send its fields
 * are kept for another try.
 */
package com.belritra.sixbuses.dialog.resource;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.http.HttpEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the download-problem feedback forms: an email, a description, and the exception the
 * owner passes to showDialog. Submitting reports (email, url, errorCode, exception, detail) to
 * onSubmitListener; unless an owner sets its own, that listener posts the form to the backend
 * ({api_url2}/feedback) and closes the dialog once it is accepted.
 */
public abstract class DownloadFeedbackDialog extends BaseDialog implements View.OnClickListener {

    protected Context mContext;
    protected View view;
    protected EditText mEditEmail;
    protected EditText mEditDetail;
    protected Exception exception;

    /**
     * Built with this dialog; every response goes to onFeedbackResponse, whatever arg is.
     */
    private final KyoBasePresenter mFeedbackPresenter = new KyoBasePresenter(this) {
        @Override
        public void onDataResponse(int arg, ResponseBean entity) {
            onFeedbackResponse(entity);
        }
    };

    public DownloadFeedbackDialog(Activity context) {
        super(context, R.style.custom_input_dialog_scal);
        this.mContext = context;
        // Default listener; the casts in onSubmit depend on onClick passing email, url, errorCode,
        // exception and detail in that order.
        this.onSubmitListener = new OnSubmitListener() {
            @Override
            public void onSubmit(Object... values) {
                // Index 3 stays an Object because it is an Exception or null; the others are cast
                // to String.
                sendFeedback((String) values[0], (String) values[1], (String) values[2], values[3], (String) values[4]);
            }

            @Override
            public void onCancel() {
                // onCancel only closes the form; nothing is sent.
                dismiss();
            }
        };
    }

    @Override
    protected abstract int getLayouId();

    @Override
    protected void init_dialog(Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth(context), PixelUtils.getScreenHeight(context)));
        // The back key closes the form, but a tap outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mEditEmail = view.findViewById(R.id.edit_email);
        mEditDetail = view.findViewById(R.id.edit_detail);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    /**
     * Opens the form with an empty description for this exception (may be null).
     */
    public void showDialog(Exception exception) {
        this.exception = exception;
        // Only the description is cleared; the email typed last time stays in its field.
        mEditDetail.setText("");
        show();
    }

    /**
     * True when the form cannot be sent (no email, or not an email address); a toast says why.
     */
    public boolean verifyData() {
        String email = mEditEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.please_enter_email), R.drawable.ic_toast_fail);
            return true;
        }
        // An entry such as "name@" fails the platform email pattern and keeps the form open.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.please_enter_valid_email), R.drawable.ic_toast_fail);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_submit:
                if (verifyData()) {
                    return;
                }
                // Without a network, the form stays open with its text and nothing is sent.
                if (!NetWorkUtils.isNetAvaliable(mContext)) {
                    CustomToast.showToast(mContext, mContext.getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_fail);
                    return;
                }
                if (onSubmitListener != null) {
                    // From this onClick, url and errorCode are always null, so they are posted as
                    // empty strings; the email is trimmed, but the description is sent as typed.
                    onSubmitListener.onSubmit(mEditEmail.getText().toString().trim(), null, null, exception, mEditDetail.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void sendFeedback(String email, String url, String errorCode, Object exception, String detail) {
        // The endpoint is the api_url2 string resource with "/feedback" appended.
        StringBuilder urlBuilder = new StringBuilder(mContext.getResources().getString(R.string.api_url2)).append("/feedback");
        Map<String, String> params = new HashMap<>();
        params.put("email", email.trim());
        params.put("url", url == null ? "" : url);
        params.put("errorCode", errorCode == null ? "" : errorCode);
        // toString gives the exception's class name and, if present, its message.
        params.put("exception", exception == null ? "" : exception.toString());
        params.put("detail", detail);
        // The five params go out as form fields, and the answer comes back through
        // mFeedbackPresenter.
        new HttpEntity(mFeedbackPresenter).sendPostByForm(mContext, urlBuilder, params, "/feedback", String.class, null);
    }

    private void onFeedbackResponse(ResponseBean entity) {
        // Only the exact code "00000" counts as success, and only then does the form close.
        if ("00000".equals(entity.getCode().getError())) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.feedback_sent), R.drawable.ic_toast_success);
            dismiss();
        } else {
            // The backend's message, or the network hint when no answer came.
            String msg = entity.getCode().getMsg();
            // An empty message or HttpEntity.ERROR_FAILED is replaced by the network hint.
            if (TextUtils.isEmpty(msg) || HttpEntity.ERROR_FAILED.equals(entity.getCode().getError())) {
                msg = mContext.getResources().getString(R.string.please_check_your_network);
            }
            CustomToast.showToast(mContext, msg, R.drawable.ic_toast_fail);
        }
    }
}
