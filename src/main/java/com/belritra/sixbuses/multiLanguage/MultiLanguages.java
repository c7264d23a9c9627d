package com.belritra.sixbuses.multiLanguage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's language: the one chosen in the app, or the system's while none is chosen. The
 * choice is kept in preferences and applied to the application and to each new activity.
 */
public class MultiLanguages {

    private static final String FILE_NAME = "multi_language";
    private static final String KEY_LANGUAGE = "APP_LANGUAGE";

    /** Applies the chosen language to the application now and to every activity it creates. */
    public static void init(Application application) {
        apply(application.getResources(), getAppLanguage(application));
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                apply(activity.getResources(), getAppLanguage(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** A context whose resources use the app's language. */
    public static Context attach(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getAppLanguage(base));
        return base.createConfigurationContext(config);
    }

    /** The chosen language, or the system's. */
    public static Locale getAppLanguage(Context context) {
        String tag = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, "");
        return TextUtils.isEmpty(tag) ? getSystemLanguage() : Locale.forLanguageTag(tag);
    }

    /** True while no language is chosen in the app. */
    public static boolean isSystemLanguage(Context context) {
        return TextUtils.isEmpty(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, ""));
    }

    /** Chooses a language (null follows the system again) and applies it to the application. */
    public static void setAppLanguage(Context context, Locale locale) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale == null ? "" : locale.toLanguageTag()).apply();
        apply(context.getApplicationContext().getResources(), getAppLanguage(context));
    }

    public static Locale getSystemLanguage() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
