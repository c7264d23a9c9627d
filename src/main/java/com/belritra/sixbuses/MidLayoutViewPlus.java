/*
 * Hosts the home screen's discover, library and me panels plus a shared player title bar, and
 * passes calls from the activity and player service on to the panel that does the work. The
 * constructor inflates the views and publishes the instance for the static Instance() lookup.
 * setActivity must run next, because it wires the listeners, creates the loading dialog and stores
 * the activity that preference reads and dialogs depend on. switchShowView keeps mCurrentView in
 * step with panel visibility, and showPresent, isDark and onBackPressed all branch on its bits. A
 * back press goes to the library panel first, then to an exit banner or a press-again toast with a
 * 1.5-second window.
 */
package com.belritra.sixbuses;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.PlayerTitleView;
import com.belritra.sixbuses.dialog.LoadingDialog;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.KyoBaseActivity;
import com.belritra.sixbuses.view.library.LibraryLayoutViewNeo;
import com.belritra.sixbuses.view.user.MeLayoutNeoView;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.http.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MidLayoutViewPlus extends RelativeLayout {

    /**
     * Each view id is a distinct power of two, so membership is tested with a bitwise AND. A
     * combined value such as fDiscover_view | fPlaylist_view (10) would pass both checks.
     */
    public static final int fDownlaod_view = 1;
    public static final int fDiscover_view = 2;
    public static final int fLibrary_view = 4;
    public static final int fPlaylist_view = 8;
    public static final int fMe_view = 16;

    private DiscoverViewPlus mDiscoverView;
    private LibraryLayoutViewNeo mLibraryView;
    private MeLayoutNeoView mMeLayout;
    private PlayerTitleView mPlayerTitle;
    private Activity activity;
    /**
     * Starts at fDownlaod_view (1), which matches none of the tested panel bits, so isDark()
     * returns true until setActivity calls switchShowView.
     */
    private int mCurrentView = fDownlaod_view;

    /**
     * Holds the most recently constructed view. It stays null until one is inflated and is
     * replaced by each later inflation.
     */
    private static MidLayoutViewPlus MidLayoutViewInstance;

    private BannerEntity bannerEntity;
    private String event;
    private int mBackPressedTimes = 0;
    private long firstExistTime;
    /**
     * Limits the status-bar padding to the first setActivity call, so setting the activity again
     * does not add it twice.
     */
    private boolean flagPlayerTitle=false;

    public MidLayoutViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_midview_plus, this);
        mDiscoverView = findViewById(R.id.mid_discover_vew);
        mLibraryView = findViewById(R.id.mid_library_vew);
        mMeLayout = findViewById(R.id.mid_me_vew);
        mPlayerTitle = findViewById(R.id.player_title);
        MidLayoutViewInstance = this;
    }

    public static MidLayoutViewPlus Instance() {
        return MidLayoutViewInstance;
    }

    public void loadHomeData(){
        mDiscoverView.loadHomeData();
    }

    public void appReload() {
        mMeLayout.initData(false);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        mDiscoverView.setActivity(activity);

        // Library rows whose mTimeStamp is 0 get a timestamp written before the library panel is
        // initialised. When there are no such rows, init runs at once.
        List<DataBaseManager.LibraryItem> libraryItemList = DataBaseManager.Instance(getContext()).getAllLibraryItems(fLibrary_view,false);
        List<DataBaseManager.LibraryItem> mZeroLibraryItem = getZeroData(libraryItemList);

        if(mZeroLibraryItem.size()>0){
            DataBaseManager.Instance(getContext()).updateTimeStamp(mZeroLibraryItem,
                    new DataBaseManager.VersionAdaptListener() {
                        @Override
                        public void onVersionAdapt() {
                            // The adapt callback is wrapped in post so that mLibraryView.init runs
                            // on this view's UI thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mLibraryView.init(activity);
                                }
                            });
                        }
                    });
        } else {
            // 初始化文件数据
            mLibraryView.init(activity);
        }
        mLibraryView.setActivity(activity);
        mLibraryView.setHome(true);
        mLibraryView.setBack(false);
        // When the library batch-selects everything, the title bar hides all its platter controls;
        // otherwise it calls hidePlatterLeft(false).
        mLibraryView.setListener(new LibraryLayoutViewNeo.OnBatchSelectListener() {
            @Override public void onBatchSelect(boolean isAllSelect) {
                if(isAllSelect){
                    mPlayerTitle.hideAllPlatter();
                } else {
                    mPlayerTitle.hidePlatterLeft(false);
                }
            }
        });
        mPlayerTitle.setVisibility(VISIBLE);
        // Discover is the first panel shown. This also sets mCurrentView, so the title listener
        // below and showPresent start from the discover state.
        switchShowView(fDiscover_view);
        mMeLayout.setActivity(activity);
        // The loading dialog exists only from this point on, so showLoadingDialog and dimissDialog
        // need setActivity to have run first.
        dialog = new LoadingDialog(activity, true);
        mPlayerTitle.setTitleListener(new CustomTitleView.TitleListener() {
            @Override
            public void onTitleRight(int postion) {
                // 4: music player, 6: download help, 5: gift
                if(postion==4){
                    IntentHelper.showMusicPlayer(activity);
                } else if(postion == 6){
                    MainActivity.Instance().showHow2DownloadGuard();
                } else if(postion == PlayerTitleView.TO_PRESENT){
                    if(bannerEntity==null)return;
                    if (!bannerEntity.getBroadcasts().isEmpty()) {
                        final BroadcastEntity broadcastEntity = bannerEntity.getBroadcasts().get(0);
                        if (broadcastEntity != null) {
                            final BehaviorBean behaviorBean = broadcastEntity.getBehavior();
                            if (JsonUtils.isJSONObject(behaviorBean.getData())) {
                                try {
                                    JSONObject jsonObject = new JSONObject(behaviorBean.getData());
                                    boolean isNeedUpradeToShowClose = jsonObject.optBoolean("data1");
                                    String event ="";
                                    String point ="";
                                    String showPoint ="";
                                    // Tracking names depend on the visible panel. Library and me
                                    // keep the empty strings, so for those panels the web dialog
                                    // and the trace receive empty point names.
                                    switch (mCurrentView) {
                                        case fDiscover_view:
                                            showPoint="home_activity_show";
                                            point="home_activity_click";
                                            event="home_activity_click_upgrade";
                                            break;
                                        case fLibrary_view:
                                            break;
                                        case fPlaylist_view:
                                            showPoint="playlist_activity_show";
                                            point ="playlist_activity_click";
                                            event="playlist_activity_click_upgrade";
                                            break;
                                        case fMe_view:
                                            break;
                                    }
                                    MainActivity.Instance().loadWebDialog(behaviorBean.getUrl(),isNeedUpradeToShowClose,event,point);
                                    // The show trace is sent after the dialog is requested, even
                                    // when showPoint is empty.
                                    DataTrace.dataTrace(activity, showPoint, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onTitleLeft() {
            }
        });
        if (!flagPlayerTitle) {
            flagPlayerTitle = true;
            // The activity must be a KyoBaseActivity or this cast throws. Padding is applied to
            // the title bar only when that activity reports immersive mode.
            if (((KyoBaseActivity) activity).showImmersion()) {
                StatusBarUtils.setHeightAndPadding(activity, mPlayerTitle.getTitleBar());
            }

        }
    }



    public void setPlayerService(PlayerServicePlus playerService) {
        mLibraryView.setPlayerService(playerService);
    }

    public void setTopBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;

        showPresent();
    }

    /**
     * Decides the gift icon in this order: hidden on the me or library panel, hidden for pro
     * users, hidden once the CLOSE_ACTIVITY preference holds that same value, otherwise shown only
     * when a banner is set. With no banner and none of the hide cases, the icon keeps its current
     * state.
     */
    public void showPresent() {
        if((mCurrentView&fMe_view)!=0 || (mCurrentView&fLibrary_view)!=0){
            mPlayerTitle.hidePresent();
            return;
        }
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (userEntity != null && userEntity.isPro()) {
            mPlayerTitle.hidePresent();
        } else {
            // Preferences are read through activity, so setActivity must already have run.
            // hideAllPresent is what writes this value.
            String state = SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY");//关闭活动
            if (state.equals("CLOSE_ACTIVITY")) {
                mPlayerTitle.hidePresent();
            } else {
                if (bannerEntity != null) {
                    mPlayerTitle.showPresent();
                }
            }
        }
    }

    public void hidePresent() {
        mPlayerTitle.hidePresent();

    }

    public void removePlaylistener(){
        mLibraryView.removePlaylistener();
    }

    public void bindDownloadService(){
        mLibraryView.getData();
    }

    public void removeDownloadService(){
        mLibraryView.removeDownloadListener();
    }

    /**
     * Returns a new list of the items whose mTimeStamp is exactly 0, in their original order. An
     * empty input gives an empty list.
     */
    private List<DataBaseManager.LibraryItem> getZeroData(List<DataBaseManager.LibraryItem> datas){
        List<DataBaseManager.LibraryItem> zeroItems = new ArrayList<>();
        for(int i=0;i<datas.size();i++){
            DataBaseManager.LibraryItem item = datas.get(i);
            if(item.mTimeStamp == 0){
                zeroItems.add(item);
            }
        }
        return zeroItems;
    }

    /**
     * Resets the back-press counter, records type and recomputes every dependent part of the UI.
     * Example: fDiscover_view (2) shows only discover, makes isDark false, shows help, keeps the
     * title visible, applies the discover title background and calls hidePlatterLeft(true).
     */
    public void switchShowView(int type) {
        mBackPressedTimes = 0;
        mCurrentView = type;
        //全隐藏，在显示需要显示的
        mDiscoverView.setVisibility((type & fDiscover_view) != 0 ? VISIBLE : GONE);
        mLibraryView.setVisibility((type & fLibrary_view) != 0 ? VISIBLE : GONE);
        mMeLayout.setVisibility((type & fMe_view) != 0 ? VISIBLE : GONE);
        // Must come after mCurrentView is assigned, because isDark reads it.
        dark(isDark());
        if( (type & fMe_view) != 0){
            // Each switch to the me panel asks MainActivity to fetch the user info again.
            MainActivity.Instance().getUserInfoByGuid();
        }
        mPlayerTitle.showHelp((type & fDiscover_view) != 0);
        // The library panel hides the whole title bar.
        mPlayerTitle.setVisibility((type & fLibrary_view) != 0 ? GONE : VISIBLE);
        if ((type & fDiscover_view) != 0) {
            mDiscoverView.setPlayTitleBg();
        }
        if ((type & fDiscover_view) != 0
                || (type & fPlaylist_view) != 0
                || (type & fMe_view) != 0){
            // The argument is true unless type also carries the library bit.
            mPlayerTitle.hidePlatterLeft((type & fLibrary_view) == 0 ? true : false);
        }
    }


    public void switch2Library() {
        hidePresent();
        mLibraryView.changeCurrentTab();
        if(mLibraryView.getBannerEntity()!=null){
            MainActivity.Instance().loadImageDialog(mLibraryView.getBannerEntity(),"library_pop_click_upgrade",
                    "library_pop_click","library_pop_show");
        }
    }

    public void initPlayer(PlayerServicePlus service) {
        mLibraryView.setPlayerService(service);
        mLibraryView.initPlayer();
        mPlayerTitle.initPlayer(service,false);
    }

    public void dark(boolean dark) {
        mPlayerTitle.dark(dark);
    }

    public void clearPlay() {
        mPlayerTitle.clearPlay(isDark());

        mLibraryView.clearPlay();
    }
    /**
     * True for any view without the discover or playlist bit, such as fMe_view (16) or
     * fLibrary_view (4). False for 2 or 8.
     */
    public boolean isDark(){
        if ((mCurrentView&fDiscover_view)==0
                && (mCurrentView&fPlaylist_view)==0 ){
            return true;
        } else {
            return false;
        }
    }

    public void refreshStatus(PlayerServicePlus playerService) {
        if (mLibraryView != null) mLibraryView.refreshStatus();
        if (mPlayerTitle != null){
            mPlayerTitle.refreshPlayState(playerService,isDark());
        }
    }

    public void refreshPlaylistCache() {
        if (mLibraryView != null) mLibraryView.refreshPlayCache();
    }

    public void refreshAllLibrary() {
        if (mLibraryView != null) mLibraryView.refreshAllLibrary();
    }

    public void onLastMusicDelete() {
        if (mLibraryView != null) mLibraryView.onLastMusicDelete();
        // Clears the title bar's play state as well, after the library has handled the deletion.
        clearPlay();
    }

    public void refreshMe(boolean isLoadData) {
        mMeLayout.initData(isLoadData);
    }

    public int getCurrentView() {
        return mCurrentView;
    }

    /*Me*/
    private int login_type = -1;
    private BannerEntity exitApp = null;
    private String coupon = "";

    /**
     * Clears the stored token and pro flag, resets IS_MULTITHREADING to "0", then brings back the
     * banners that hideAllBanner removed.
     */
    public void logout() {
        // 注销
        SharedPreferencesUtils.setKey(activity, "SECURITY_TOKEN", "");
        SharedPreferencesUtils.setKey(activity, "USER_PRO", "");
        SharedPreferencesUtils.setKey(activity, "IS_MULTITHREADING", "0");
        recoveryAllBanner();
    }

    public void closeAppDialogToBuy(String point) {
        MainActivity.Instance().closeAppDialogToBuy(point, exitApp);
    }

    public void showLoadingDialog() {
        // Both dialog methods post to the UI thread, so any thread can call them. The isShowing
        // checks make a repeated show or dismiss do nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing())
                    dialog.showDialog(true);
            }
        });
    }

    public void dimissDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void addAdvertiseCound(Context context, String rid) {
        mDiscoverView.addAdvertiseCound(context, rid);
    }

    private LoadingDialog dialog;

    /**
     * Returns true when the press is handled here. On the library panel, the panel gets the press
     * first; if it uses the press, the counter goes up and true is returned. Otherwise the exit
     * flow runs.
     */
    public boolean onBackPressed() {
        boolean isConsume = false;
        if ((mCurrentView & fLibrary_view) != 0) {
            // isConsume is true when the library panel did not use the press, or when any other
            // panel is showing.
            isConsume = !mLibraryView.backPressed();
        } else
            isConsume = true;

        if (isConsume) {
            if (!LinkApplication.getApplication().isPro()) {
                String state = SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY");//关闭活动
                if (state.equals("CLOSE_ACTIVITY")) {
                    if (pressAgain()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // For non-pro users who have not closed the activity, an exit banner with
                    // broadcasts opens the exit dialog. A banner without broadcasts returns false
                    // at once and skips the press-again toast.
                    if (exitApp != null) {
                        if (exitApp.getBroadcasts() != null && !exitApp.getBroadcasts().isEmpty()) {
                            MainActivity.Instance().showExitAppBottomDialog();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    if (pressAgain()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (LinkApplication.getApplication().isPro()) {
                // Pro users, and everyone once CLOSE_ACTIVITY is set, go through the press-again
                // check.
                if (pressAgain()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            mBackPressedTimes++;
            return true;
        }
    }

    /**
     * Returns true and shows the toast when more than 1500 ms have passed since the last toast,
     * which restarts the window; a press within that window returns false. Example: toast at
     * t=10000, then a press at 11200 gives false and one at 11600 gives true. Because
     * firstExistTime starts at 0, the first press always shows the toast.
     */
    public boolean pressAgain() {
        long curTime = System.currentTimeMillis();
        if (curTime - firstExistTime > 1500) {
            firstExistTime = System.currentTimeMillis();
            CustomToast.showToast(getContext(), getResources().getString(R.string.press_exit),
                    R.drawable.ic_toast_fail);
            return true;
        } else {
            return false;
        }
    }

    public void showUnReadMsg(int nums){
        mLibraryView.showUnReadMsg(nums);
    }

    /**
     * Stores the exit banner that onBackPressed and closeAppDialogToBuy read, and hands the same
     * object to MainActivity.
     */
    public void setExitApp(BannerEntity banner) {
        exitApp = banner;
        MainActivity.Instance().setExitAppBanner(exitApp);
    }

    /*Me*/

    public void hideAllBanner() {
        mDiscoverView.hideAdvData();
        mLibraryView.hideBanner();
    }

    public void hideAllPresent() {
        // Saving CLOSE_ACTIVITY makes showPresent and onBackPressed treat the activity as closed
        // on every later call too.
        SharedPreferencesUtils.setKey(activity, "CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
        mDiscoverView.hidePresentData();
        hidePresent();
    }

    public void recoveryAllBanner() {
        mDiscoverView.addAdvData();
        mLibraryView.recoveryBanner();
    }

    public void updateDownloadTask() {
        mLibraryView.updateDownloadTaskNum();
    }

    public LibraryLayoutViewNeo getLibraryView() {
        return mLibraryView;
    }

    public void setPlayerTitleBg(int color) {
        mPlayerTitle.setTitleBg(color);
    }

    public void onDownloadLimitAdsWatched(Object resultObject, boolean isSuccess) {
        mDiscoverView.onDownloadLimitAdsWatched(resultObject,isSuccess);
    }

    public void sniffer(String url){
        mDiscoverView.startParseUrl(url);
    }

    public void removeSevenListener() {
        mDiscoverView.removeSevenListener();
    }

    public void removeSpeedUpListener() {
        mLibraryView.removeSpeedUpListener();
    }

    public void playFile(LibraryFileItem file) {
        mLibraryView.playFile(file);
    }

    public void updateSpeedUp() {
        mLibraryView.updateSpeedUp();
    }
}
