package com.belritra.sixbuses.view.user;

import com.belritra.sixbuses.WebActivity;

/**
 * The help center: the help page at EXTRA_URL under the title EXTRA_TITLE. Back goes through the
 * help pages before it closes the screen.
 */
public class HelpCenterActivity extends WebActivity {

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }
}
