package com.belritra.sixbuses.view.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.permission.PermissionUtils;

import org.xutils.x;

/**
 * Template of every screen: the layout from getLayoutResId, xUtils view injection right after
 * setContentView, the presenters, then initEvent. Permission answers come back through
 * PermissionUtils.PermissionGrant.
 */
public abstract class KyoBaseActivity extends AppCompatActivity implements PermissionUtils.PermissionGrant {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Fields and @Event methods of this class and its bases are bound here. xUtils drops a
        // click that comes within 300 ms of real time after the previous one.
        x.view().inject(this);
        onInitPresenters();
        initEvent(savedInstanceState);
    }

    protected abstract int getLayoutResId();

    /** The presenters whose answers this screen receives. */
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    protected abstract void onInitPresenters();

    protected abstract void initEvent(Bundle savedInstanceState);

    /** A home screen goes to the background on back instead of closing. */
    protected abstract boolean isHome();

    /** Dark status bar icons, for light title bars. */
    protected boolean isDarkIconEnabled() {
        return true;
    }

    /**
     * Lays the content under a transparent status bar. Returns true when it did, so the caller
     * pads its title bar by the status bar height.
     */
    public boolean showImmersion() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isDarkIconEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isHome()) {
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }
}
