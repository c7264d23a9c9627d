/*
 * Watches a CustomEditText and keeps the clear control of a SearchWebTitleView in step with
 * whether the field has text. After each edit it checks a flag on the edit text. If the flag is
 * set, the change is treated as set by code: the flag is cleared and nothing is reported. Any
 * other change goes to the optional onTextChangeListener as a by-hand edit.
 */
package com.belritra.sixbuses.custom.text;

import android.text.Editable;
import android.text.TextWatcher;

import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.kcode.lib.log.L;

public class CustomTextWatcher implements TextWatcher {

    /**
     * Fixed when the watcher is created and used only as the tag of a log line.
     */
    private long currentTime = System.currentTimeMillis();
    private SearchWebTitleView webTitleView;
    private CustomEditText customEditText;

    public CustomTextWatcher(CustomEditText customEditText, SearchWebTitleView webTitleView) {

        this.customEditText = customEditText;
        this.webTitleView = webTitleView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        L.e("onTextChanged", s.toString().length() + "," + count);
    }


    /**
     * Optional; while it is null, by-hand edits are only logged.
     */
    private onTextChangeListener onTextChangeListener;

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for every change of either kind, so clearing the field hides the control at once.
        webTitleView.showClear(s.length() > 0);
        // Clearing the flag here means one set flag suppresses exactly one afterTextChanged call;
        // the next change counts as typed.
        if (customEditText.isSetText()) {
            customEditText.isSetText(false);
        } else {

            if (onTextChangeListener != null) {
                onTextChangeListener.onTextChangeByHand(s);
            }

            L.e(currentTime + "", "onTextChangeByHand" + s.toString());
        }


    }

    public void setOnTextChangeListener(onTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public interface onTextChangeListener {
        void onTextChangeByHand(Editable s);
    }
}
