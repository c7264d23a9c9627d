package com.belritra.sixbuses.view.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.LoadingDialog;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.service.FloatVideoService;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.utils.gson.GsonUtils;

/**
 * Screens with the app's title bar (a CustomTitleView with id title_view, bound to mTitle), a
 * loading dialog, the stored user and the floating video service.
 */
public abstract class AbstractLinkActivity extends KyoBaseActivity {

    protected CustomTitleView mTitle;
    protected LoadingDialog dialog;
    protected ServiceConnection mFloatConnection;

    /** Runs inside setContentView, so mTitle is bound before injection and initEvent. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View title = findViewById(R.id.title_view);
        mTitle = title instanceof CustomTitleView ? (CustomTitleView) title : null;
        if (loading() && dialog == null) {
            dialog = new LoadingDialog(this, true);
        }
        initTitle();
    }

    /** True: the title bar shows the screen's own label (android:label in the manifest). */
    protected boolean needTitle() {
        return true;
    }

    /** True: the screen keeps a loading dialog for its requests. */
    protected boolean loading() {
        return false;
    }

    protected void initTitle() {
        if (!needTitle() || mTitle == null) {
            return;
        }
        try {
            if (getPackageManager().getActivityInfo(getComponentName(), 0).labelRes != 0) {
                mTitle.setTitle(String.valueOf(getTitle()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            dialog.showDialog(false);
        }
    }

    public void dimissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Keeps the user for the whole app and across restarts (USER_INFO); null logs out. */
    public void setUserInfo(UserEntity userInfo) {
        LinkApplication.getApplication().setUserInfo(userInfo);
        SharedPreferencesUtils.setKey(this, "USER_INFO", userInfo == null ? "" : GsonUtils.jsonToString(userInfo));
    }

    public void jump4Result(Activity from, Class<?> to, Bundle args, int requestCode) {
        Intent intent = new Intent(from, to);
        if (args != null) {
            intent.putExtras(args);
        }
        from.startActivityForResult(intent, requestCode);
    }

    /** Binds the floating video service once; the owner unbinds mFloatConnection. */
    public void bindFloatService() {
        if (mFloatConnection != null) {
            return;
        }
        mFloatConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binding only keeps the service and its receivers alive.
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, FloatVideoService.class), mFloatConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        dimissDialog();
        super.onDestroy();
    }
}
