/*
 * Builds the settings screen. Stored preference strings are read into switches and labels, and
 * each toggle is written back as a pair of marker strings. Dialogs handle quality, download task
 * count, cache clearing and upgrade. initEvent fills the labels and then calls the init helpers in
 * a fixed order. The adult-content switch is backed by the server: onResume asks the presenter for
 * its state, and a tap sends an update. The presenter answers through onGetSwitchInfo and
 * onUpdateAdultSwitch, which set the switch with its listener detached so the programmatic change
 * does not send another request. The cache size is computed on a background task and then posted
 * to its label.
 */
package com.belritra.sixbuses.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.SwitchButton;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.AdultCheckDialog;
import com.belritra.sixbuses.dialog.ConfirmDialog;
import com.belritra.sixbuses.dialog.SelectDownloadTaskDialog;
import com.belritra.sixbuses.dialog.SelectQualityFragmentDialog;
import com.belritra.sixbuses.dialog.UpgradeProDialog;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.SettingAdultEntity;
import com.belritra.sixbuses.multiLanguage.MultiLanguages;
import com.belritra.sixbuses.presenter.setting.SettingPresenter;
import com.belritra.sixbuses.presenter.setting.SettingView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.permission.PermissionUtils;

import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SettingActivity extends BaseLinkActivity implements CustomTitleView.TitleListener, LocalFolderUpgrade.UpdateLocationListener, SettingView {

    @ViewInject(R.id.sb_sniffer)
    private SwitchButton mSbSniffer;
    @ViewInject(R.id.sb_download)
    private SwitchButton mSbDowload;
    @ViewInject(R.id.sb_night_mode)
    private SwitchButton mSbNightMode;
    @ViewInject(R.id.sb_adult_content)
    private SwitchButton mSbAdultContent;

    @ViewInject(R.id.tv_path)
    private CustomTextView mTvPath;
    @ViewInject(R.id.tv_language)
    private CustomTextView mTvLanguage;

    @ViewInject(R.id.tv_quality)
    private CustomTextView mTvQuality;

    @ViewInject(R.id.tv_folder_size)
    private CustomTextView mTvFolderSize;
    @ViewInject(R.id.title_view)
    private CustomTitleView mTitleView;

    private ConfirmDialog confirmDialog;

    @ViewInject(R.id.sb_resume_download)
    private SwitchButton mSbResumeDownload;

    @ViewInject(R.id.ll_set_bg)
    private LinearLayout llSetBg;

    /**
     * Created with the activity and not returned by getPresenters, which gives an empty array, so
     * this activity calls it directly in onResume and from the adult switch listener.
     */
    SettingPresenter settingPresenter = new SettingPresenter(this);

    /**
     * Stays null until a quality is picked in this screen; onMessageEvent checks for empty before
     * calling setDefaultQuality, which reads it without a null check.
     */
    private String currentQuality;
    private UpgradeProDialog upgradeProDialog;
    /**
     * Cleared when the overlay permission is missing at init, so that the first bindMessageService
     * call refreshes the sniffer switch from storage.
     */
    private boolean permissionGranted = false;
    @ViewInject(R.id.tv_max_download_task)
    private CustomTextView mTvMaxDownloadTask;
    private SelectDownloadTaskDialog selectDownloadTaskDialog;

    /**
     * The confirm dialog only acts on submit, where it clears the playlist cache; cancel does
     * nothing.
     */
    private void initDialog() {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                clearCache();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showSelectQualityDialog() {
        SelectQualityFragmentDialog fragmentDialog = new SelectQualityFragmentDialog();
        fragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
            @Override
            public void OnQualityAndType(String quality, String type) {
                // This label is replaced at once by setDefaultQuality on the next lines, which
                // prefixes MP3 or MP4 based on the quality string alone.
                mTvQuality.setText(type + "," + quality);
                currentQuality = quality;
                setDefaultQuality();
            }
        });
        fragmentDialog.show(getSupportFragmentManager(), "selectQuality");
    }

    /**
     * Reuses an existing dialog but sets a new submit listener on every call; submit logs a trace
     * event and opens the price page built from the buy URL.
     */
    private void initUpgradeProDialog() {
        if (upgradeProDialog == null) {
            upgradeProDialog = new UpgradeProDialog(this);
        }
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                DataTrace.dataTrace(SettingActivity.this, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(SettingActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void loadPlaylistCache() {
        // The folder size is measured off the main thread, and onPostExecute writes it to the
        // label on the main thread; an empty result makes showClear report that there is no cache.
        new AsyncTask<Void, String, String>() {


            @Override
            protected String doInBackground(Void... params) {
                return FileUtils.getFolderSizeString(LibraryFileItem.getLocalSaveTypeDir(LibraryFileItem.SAVE_TYPE_PLAYLIST_CACHE));
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                mTvFolderSize.setText(s);
            }
        }.execute();
    }

    private void clearCache() {
        FileUtils.deleteFile(LibraryFileItem.getLocalSaveTypeDir(LibraryFileItem.SAVE_TYPE_PLAYLIST_CACHE), false);
        // The size is reloaded after a one second delay through the base handler, so the label
        // reflects the folder after deletion.
        getBaseHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPlaylistCache();
            }
        }, 1000);
    }

    /**
     * Each preference stores its own key name to mean on and the key prefixed with NOT_ to mean
     * off; any other stored value, including an empty one, reads as off.
     */
    private void initSwitchData() {
        // Without the overlay permission the sniffer is shown off, whatever value is stored.
        if (!PermissionUtils.hasOverLays(this)) {
            permissionGranted = false;
            mSbSniffer.setChecked(false);
        } else {
            if (SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE").equals("AUTO_POP_PARSE")) {
                mSbSniffer.setChecked(true);
            } else {
                mSbSniffer.setChecked(false);
            }
        }

        if (SharedPreferencesUtils.getKey(this, "DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")) {
            mSbDowload.setChecked(true);
        } else {
            mSbDowload.setChecked(false);
        }
        if (SharedPreferencesUtils.getKey(this, "NIGHT_MODE").equals("NIGHT_MODE")) {
            mSbNightMode.setChecked(true);
        } else {
            mSbNightMode.setChecked(false);
        }
        // Listeners are attached only after the stored states are applied, so restoring the
        // switches above does not write the preferences back.
        mSbSniffer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling the sniffer without the overlay permission resets it to off and calls
                // hasWindowPermission instead of saving the choice.
                if (!PermissionUtils.hasOverLays(SettingActivity.this)) {
                    mSbSniffer.setChecked(false);
                    hasWindowPermission();
                } else {
                    String value = "AUTO_POP_PARSE";
                    if (!isChecked) {
                        value = "NOT_AUTO_POP_PARSE";
                    }
                    SharedPreferencesUtils.setKey(SettingActivity.this, "AUTO_POP_PARSE", value);
                }
            }
        });
        mSbDowload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value = "DOWNLOAD_NOTIFY";
                if (!isChecked) {
                    value = "NOT_DOWNLOAD_NOTIFY";
                }
                SharedPreferencesUtils.setKey(SettingActivity.this, "DOWNLOAD_NOTIFY", value);
            }
        });
        mSbNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value = "NIGHT_MODE";
                if (!isChecked) {
                    value = "NOT_NIGHT_MODE";
                }
                SharedPreferencesUtils.setKey(SettingActivity.this, "NIGHT_MODE", value);
            }
        });
        // A field listener is used here so the same reference can be detached and reattached
        // around programmatic changes.
        mSbAdultContent.setOnCheckedChangeListener(initSwitchDataListener);
    }

    /**
     * A user without user info cannot change the adult setting: the login dialog is shown and the
     * switch is reverted. Otherwise the new state goes to the server as "1" or "0" with the stored
     * HOME_DATA_ID, and the reply arrives in onUpdateAdultSwitch.
     */
    private CompoundButton.OnCheckedChangeListener initSwitchDataListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (LinkApplication.getApplication().getUserInfo() == null) {
                ShowLoginDialog();
                // Revert the switch without triggering this listener again
                mSbAdultContent.setOnCheckedChangeListener(null);
                mSbAdultContent.setChecked(!isChecked);
                mSbAdultContent.setOnCheckedChangeListener(initSwitchDataListener);
            } else {
                String sbvalue = "0";
                if (isChecked) {
                    sbvalue = "1";
                }
                settingPresenter.updateUserSwitchInfo(SettingActivity.this, SettingAdultEntity.class, SharedPreferencesUtils.getKey(SettingActivity.this, "HOME_DATA_ID"), sbvalue);
            }
        }
    };

    /**
     * Submitting this dialog opens the login screen; nothing else changes here.
     */
    private void ShowLoginDialog() {
        AdultCheckDialog dialog = new AdultCheckDialog(this);
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... obj) {
                IntentHelper.toLogin(SettingActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showUpgradeProDialog();
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after logging in, so the adult switch
        // follows the server state.
        settingPresenter.getUserSwitchInfo(this, SettingAdultEntity.class, SharedPreferencesUtils.getKey(this, "HOME_DATA_ID"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK saves the sniffer as on and checks it; checking the
        // switch also runs its listener, which stores the same value when the permission is
        // present.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            SharedPreferencesUtils.setKey(this, "AUTO_POP_PARSE", "AUTO_POP_PARSE");
            mSbSniffer.setChecked(true);
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitleView.setTitleListener(this);
        mTitleView.setTitle(getResources().getString(R.string.settings));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        LocalFolderUpgrade.Instance().setListener(this);
        mTvPath.setText(getResources().getString(R.string.path) + DataBaseManager.Instance(this).getBackUpLocation());
        // A default quality containing k or K is labelled MP3, and any other is labelled MP4; for
        // example "128k" shows "MP3 ,128k".
        if (LinkApplication.getApplication().getDefaultQuality().contains("k") || LinkApplication.getApplication().getDefaultQuality().contains("K")) {
            mTvQuality.setText("MP3 ," + LinkApplication.getApplication().getDefaultQuality());
        } else {
            mTvQuality.setText("MP4 ," + LinkApplication.getApplication().getDefaultQuality());
        }
        // An empty or "0" IS_MULTITHREADING shows one task; any other value shows the multi_max
        // text.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "IS_MULTITHREADING")) || "0".equals(SharedPreferencesUtils.getKey(this, "IS_MULTITHREADING"))) {
            mTvMaxDownloadTask.setText("1");
        } else {
            mTvMaxDownloadTask.setText(getString(R.string.multi_max));
        }
        // The confirm dialog must exist before a clear tap, and the upgrade dialog before a
        // download task choice reads upgradeProDialog.
        initDialog();
        loadPlaylistCache();
        initUpgradeProDialog();
        initSwitchData();
        initLanguage();
    }

    /**
     * Maps the app locale's language code to a native language name. A null locale leaves the
     * label unchanged, and any unlisted code shows English.
     */
    private void initLanguage() {

        Locale appLanguage = MultiLanguages.getAppLanguage(this);
        if (appLanguage != null) {
            String language = appLanguage.getLanguage();
            String script = appLanguage.getScript();
            switch (language) {
                case "es":
                    mTvLanguage.setText("Español");
                    break;
                case "fr":
                    mTvLanguage.setText("Français");
                    break;
                case "de":
                    mTvLanguage.setText("Deutsch");
                    break;
                case "it":
                    mTvLanguage.setText("Italiano");
                    break;
                case "pt":
                    mTvLanguage.setText("Português");
                    break;
                case "zh":
                    // When the app follows the system language, the script decides the name: Hant
                    // is traditional and Hans is simplified. Any other script leaves the label as
                    // it was.
                    if (MultiLanguages.isSystemLanguage(this)) {
                        if ("Hant".equals(script)) {
                            mTvLanguage.setText("中文繁體");
                        } else if ("Hans".equals(script)) {
                            mTvLanguage.setText("中文简体");
                        }
                    } else {
                        // For an explicitly chosen language, only "zh_CN" is shown as simplified;
                        // any other Chinese locale, such as "zh_TW", is shown as traditional.
                        if ("zh_CN".equals(MultiLanguages.getAppLanguage(this).toString())) {
                            mTvLanguage.setText("中文简体");
                        } else {
                            mTvLanguage.setText("中文繁體");
                        }
                    }
                    break;
                case "ja":
                    mTvLanguage.setText("日本語");
                    break;
                case "ko":
                    mTvLanguage.setText("한국인");
                    break;
                default:
                    mTvLanguage.setText("English");
                    break;
            }
        }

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
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int position) {

    }

    @Override
    public void onMessageEvent(EventBase message) {
        super.onMessageEvent(message);
        // Event code 40002 reapplies the quality chosen in this screen; if none was chosen,
        // nothing is saved.
        if (message.getCode() == 40002) {
            if (!TextUtils.isEmpty(currentQuality)) {
                setDefaultQuality();
            }
        }
    }

    /**
     * Saves the chosen quality under DEFAULT_QUALITY and relabels it with the same MP3 or MP4 rule
     * used in initEvent; currentQuality must be non-null.
     */
    public void setDefaultQuality() {
        SharedPreferencesUtils.setKey(this, "DEFAULT_QUALITY", currentQuality);
        if (currentQuality.contains("k") || currentQuality.contains("K")) {
            mTvQuality.setText("MP3 ," + currentQuality);
        } else {
            mTvQuality.setText("MP4 ," + currentQuality);
        }
    }

    @Override
    public void bindMessageService() {
        super.bindMessageService();
        // Runs once after init found no overlay permission: the flag is set, and the sniffer
        // switch is refreshed from the stored AUTO_POP_PARSE value, which is written back as it
        // was.
        if (!permissionGranted) {
            permissionGranted = true;
            SharedPreferencesUtils.setKey(this, "AUTO_POP_PARSE", SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE"));
            mSbSniffer.setChecked(SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE").equals("AUTO_POP_PARSE"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the singleton's listeners and unbinds the base class's
        // message connection if one is present. It also dismisses the last download task dialog.
        LocalFolderUpgrade.Instance().removeListener(this);
        if (mMessageConnection != null) {
            unbindService(mMessageConnection);
        }
        if (selectDownloadTaskDialog != null) {
            selectDownloadTaskDialog.dismiss();
            selectDownloadTaskDialog = null;
        }
    }

    @Event(R.id.btn_managerFolder)
    private void setDownloadPath(View view) {
        // The new location comes back through onResetLocation.
        LocalFolderUpgrade.Instance().setlectNewLocation(this, true);

    }

    @Event(R.id.btn_language)
    private void setLanguage(View view) {
        startActivity(new Intent(this, LanguageActivity.class));
    }

    @Event(R.id.btn_quality)
    private void setQuality(View view) {
        showSelectQualityDialog();

    }

    @Event(R.id.btn_max_download_task)
    private void setMaxDownloadTasks(View view) {
        showDownloadTaskDialog();
    }

    private void showDownloadTaskDialog() {
        // A new dialog is built on each tap; the field keeps the latest one so onDestroy can
        // dismiss it.
        selectDownloadTaskDialog = new SelectDownloadTaskDialog(this);
        selectDownloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean isMultithreading, boolean isNormal) {
                if (isMultithreading) {
                    mTvMaxDownloadTask.setText(getString(R.string.multi_max));
                } else {
                    mTvMaxDownloadTask.setText("1");
                }
                // Choosing the normal option opens the upgrade dialog unless it is already
                // showing; the task count label is updated first in either case.
                if (isNormal && !upgradeProDialog.isShowing()) {
                    upgradeProDialog.showUpgradeProDialog();
                }
            }
        });
        selectDownloadTaskDialog.show();
    }

    @Event(R.id.ll_clean_cache)
    private void showClear(View view) {
        // An empty size label, whether not computed yet or empty, shows the no-cache toast instead
        // of the confirm dialog.
        if (!TextUtils.isEmpty(mTvFolderSize.getText().toString())) {
            confirmDialog.showDialog(getResources().getString(R.string.sure_clear_cache), "", getResources().getString(R.string.clear));
        } else {
            CustomToast.showToast(this, getResources().getString(R.string.no_cache), R.drawable.ic_toast_success);
        }
    }

    @Override
    public void onResetLocation(String newLocation, boolean isFirstSet) {
        // Only the first setting of the location updates the path label.
        if (isFirstSet) {
            mTvPath.setText("Path:" + newLocation);
        }
    }

    @Override
    public void onGetSwitchInfo(Object o) {
        ResponseBean responseBean = (ResponseBean) o;
        // A reply counts as success only when its error code is "00000"; on failure, or with no
        // list entries, the switch is left unchanged.
        if (responseBean != null && responseBean.getCode() != null && !TextUtils.isEmpty(responseBean.getCode().getError()) && "00000".equals(responseBean.getCode().getError())) {
            List<SettingAdultEntity> settingAdultEntity = (List<SettingAdultEntity>) responseBean.getData();
            if (settingAdultEntity != null && settingAdultEntity.size() > 0) {
                SettingAdultEntity adultEntity = settingAdultEntity.get(0);
                mSbAdultContent.setOnCheckedChangeListener(null);
                // Only the first entry is read, and the switch is on only when its key is
                // home_adult and its value is "1"; the listener is detached meanwhile so no update
                // is sent.
                if (!TextUtils.isEmpty(adultEntity.getOption_key()) && "home_adult".equals(adultEntity.getOption_key())
                        && !TextUtils.isEmpty(adultEntity.getOption_value()) && "1".equals(adultEntity.getOption_value())) {
                    mSbAdultContent.setChecked(true);
                } else {
                    mSbAdultContent.setChecked(false);
                }
                mSbAdultContent.setOnCheckedChangeListener(initSwitchDataListener);
            }
        }
    }

    @Override
    public void onUpdateAdultSwitch(Object o) {
        ResponseBean responseBean = (ResponseBean) o;
        if (responseBean != null && responseBean.getCode() != null && !TextUtils.isEmpty(responseBean.getCode().getError()) && "00000".equals(responseBean.getCode().getError())) {
            // Unlike the fetch reply, the update reply carries a single entity rather than a list.
            SettingAdultEntity adultEntity = (SettingAdultEntity) responseBean.getData();
            if (adultEntity != null) {
                mSbAdultContent.setOnCheckedChangeListener(null);
                if (!TextUtils.isEmpty(adultEntity.getOption_key()) && "home_adult".equals(adultEntity.getOption_key())
                        && !TextUtils.isEmpty(adultEntity.getOption_value()) && "1".equals(adultEntity.getOption_value())) {
                    mSbAdultContent.setChecked(true);
                } else {
                    mSbAdultContent.setChecked(false);
                }
                mSbAdultContent.setOnCheckedChangeListener(initSwitchDataListener);
                return;
            }
        }
        // The server did not take the change, so the switch goes back to the state before the tap.
        mSbAdultContent.setOnCheckedChangeListener(null);
        // Reached on any failed reply or null entity; it flips the switch, which the tap had
        // already changed, back to its previous state.
        mSbAdultContent.setChecked(!mSbAdultContent.isChecked());
        mSbAdultContent.setOnCheckedChangeListener(initSwitchDataListener);
    }

    @Override
    public void onPermissionGranted(int requstCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }
}
