// Stand-in for UltimateBar (com.github.zackratos.ultimatebar, a Kotlin library), which no registry
// serves: the same Java-visible call chain, UltimateBar.Companion.with(activity)...create().immersionBar().
package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Immersive status bar: transparent, the content drawn behind it, dark or light icons. */
public class UltimateBar {
    public static final Companion Companion = new Companion();

    private final Activity activity;
    private final boolean statusDark;

    private UltimateBar(Builder builder) {
        this.activity = builder.activity;
        this.statusDark = builder.statusDark;
    }

    public void immersionBar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (statusDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private boolean statusDark;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /** true: dark status bar icons (for a light background). */
        public Builder statusDark(boolean dark) {
            this.statusDark = dark;
            return this;
        }

        public UltimateBar create() {
            return new UltimateBar(this);
        }
    }
}
