/*
 * Builds the account tab: inflates its layout, finds the user card, upgrade, message, share,
 * settings, help and about views, and sends every click to one handler that opens the matching
 * screen. The constructor inflates and wires listeners, then setActivity must be called to style
 * the title bar and first render the user state through initData. initData can be called again
 * later, and with true after a login it also sets flags and opens dialogs on MainActivity. The
 * static instance and the banner given to setBannerEntity are shared state read by loadActivity,
 * which both the title button and the present row use.
 */
package com.belritra.sixbuses.view.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.ShadowLayout;
import com.belritra.sixbuses.custom.radius.RadiusRelativeLayout;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.PlaylistTitleView;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.share.ShareUtils;
import com.belritra.sixbuses.view.base.KyoBaseActivity;
import com.kcode.lib.utils.ButtonUtil;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.http.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeLayoutNeoView extends RelativeLayout implements CustomTitleView.TitleListener, View.OnClickListener{
    /**
     * Holds the most recently constructed view, so each new construction replaces it and Instance
     * returns null until one exists.
     */
    private static MeLayoutNeoView meLayoutView;
    private PlaylistTitleView mTitleView;
    private CustomTextView mTvLogin,mTvName,mTvEmail,mTvLimitCount,mTvSetting;
    private CustomTextView mTvEmailPro,mTvNamePro;
    private CustomTextView mTvHelpCenter,mTvAbout;
    private GradientTextView mTvUpgrade;
    private RelativeLayout mRlMsg,mRlPrivilege,mRlShare;
    private ImageView mIvForward;
    private Activity mActivity;
    private BannerEntity bannerEntity;
    private ShadowLayout mUserLayout;
    private ShadowLayout mUserProLayout;
    private RadiusRelativeLayout mRlRadius,mRlRadiusPro;
    private CustomTextView tvLifeTag;
    private Context mContext;

    public MeLayoutNeoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered before init so Instance already returns this view while the layout is being
        // inflated.
        meLayoutView = this;
        mContext = context;
        init();
    }

    public static MeLayoutNeoView Instance() {
        return meLayoutView;
    }

    /**
     * Must run before setActivity, because setActivity styles mTitleView and the gradient
     * containers found here; every listener is this view, so clicks land in onClick.
     */
    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_me_neo,this);
        mTitleView = findViewById(R.id.title_view);
        mUserLayout = findViewById(R.id.me_top);
        mUserProLayout = findViewById(R.id.me_top_pro);
        mTvLogin = findViewById(R.id.tv_login);
        mTvName = findViewById(R.id.tv_name);
        mTvEmail = findViewById(R.id.tv_email);
        mTvNamePro = findViewById(R.id.tv_name_pro);
        mTvEmailPro = findViewById(R.id.tv_email_pro);
        mTvUpgrade = findViewById(R.id.tv_upgrade);
        mRlPrivilege = findViewById(R.id.rl_privilege);
        mRlMsg = findViewById(R.id.rl_msg);
        mRlRadius = findViewById(R.id.rl_radius);
        mRlRadiusPro = findViewById(R.id.rl_radius_pro);
        mTvLimitCount = findViewById(R.id.tv_left_download);
        mTvSetting = findViewById(R.id.tv_settings);
        mRlShare = findViewById(R.id.rl_share);
        mTvHelpCenter = findViewById(R.id.tv_helper_center);
        mTvAbout = findViewById(R.id.tv_about);
        mIvForward = findViewById(R.id.iv_forward);
        tvLifeTag = findViewById(R.id.tv_life_tag);

        mTvLogin.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        mRlPrivilege.setOnClickListener(this);
        mRlMsg.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        mTvHelpCenter.setOnClickListener(this);
        mTvAbout.setOnClickListener(this);
    }

    /**
     * The activity must be a KyoBaseActivity, otherwise the cast below throws ClassCastException;
     * it is also kept for every later navigation call.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;

        mTitleView.setTitleListener(this);
        mTitleView.setTitle("");
        mTitleView.setTitleBarTransparent(true);
        //如果是透明状态栏，则添加状态栏高度的paddingTop或height
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(mActivity, mTitleView.getTitleBar());
        }
        mTitleView.setBackIcon(0,0,0,0);
        // Tints the play icon gray and resizes it to a 20dp square, placed in the third operate
        // slot whose tap reaches onTitleRight.
        Drawable to_play_drawable = DrawableHelper.withContext(getContext())
                .withColor(getResources().getColor(R.color.color_c5c5c5))
                .withDrawable(R.drawable.ic_to_play_black)
                .tint()
                .getResizeDrawable(PixelUtils.dp2px(getContext(), 20), PixelUtils.dp2px(getContext(), 20));
        mTitleView.setOperateIcon(null, null, to_play_drawable, null);
        mTitleView.hideDownload();

        // One two-stop dark gradient is shared by both the free and the pro card backgrounds.
        int[] color = new int[]{getResources().getColor(R.color.color_3c342e), getResources().getColor(R.color.color_0e0d0a)};
        mRlRadius.setGradientColor(color);
        mRlRadiusPro.setGradientColor(color);

        DrawableHelper.withContext(getContext())
                .withColor(getResources().getColor(R.color.color_c1c1c1))
                .withDrawable(R.drawable.ic_forward_black)
                .tint()
                .applyTo(mIvForward);

        // Passes false, so the first render never sets MainActivity flags or opens login dialogs.
        initData(false);
    }

    /**
     * Which card is shown follows the application's isPro, while which card's text is filled
     * follows the stored user's isPro. The privilege row and upgrade button are made visible on
     * every call.
     */
    public void initData(boolean isLoginSuccess) {
        mRlPrivilege.setVisibility(VISIBLE);
        mTvUpgrade.setVisibility(VISIBLE);
        mUserProLayout.setVisibility(LinkApplication.getApplication().isPro() ? View.VISIBLE : View.GONE);
        mUserLayout.setVisibility(LinkApplication.getApplication().isPro() ? View.GONE : View.VISIBLE);

        if (LinkApplication.getApplication().getUserInfo() != null) {
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            if (!TextUtils.isEmpty(userEntity.getId())) {
                // The id is saved under HOME_DATA_ID only when it is not empty, so an empty id
                // leaves any earlier value in place.
                SharedPreferencesUtils.setKey(mContext, "HOME_DATA_ID", userEntity.getId());
            }

            mTvLogin.setVisibility(View.GONE);
            if (userEntity.isPro()) {
                mTvNamePro.setText(userEntity.getUsername());
                mTvEmailPro.setText(userEntity.getEmail());


                // With package "Yearly" the tag reads the subscribtion string, a space, then
                // "Yearly"; an empty package hides the tag.
                if (userEntity != null && !TextUtils.isEmpty(userEntity.getPackageX())) {
                    tvLifeTag.setVisibility(VISIBLE);
                    tvLifeTag.setText(getResources().getString(R.string.subscribtion) + " " + userEntity.getPackageX());
                }else {
                    tvLifeTag.setVisibility(GONE);
                }

            } else {
                // Free users get the message row and the remaining download count, refreshed from
                // DownloadLimit on every call.
                mRlMsg.setVisibility(VISIBLE);
                mTvName.setText(userEntity.getUsername());
                mTvEmail.setText(userEntity.getEmail());

                mTvLimitCount.setVisibility(VISIBLE);
                showFreeTrialAndDownload();
            }

            // Runs only right after a login. Buy-login and request-user are set first, and
            // order_notice adds the get-start dialog.
            if (isLoginSuccess) {
                MainActivity.Instance().setBuyLogin(true);
                MainActivity.Instance().setRequestUser(true);
                if (userEntity.isOrder_notice()) {
                    MainActivity.Instance().showGetStartDialog();
                }

                // A pro user whose pwd_type is "password" gets the set-password dialog and a
                // pwd_type of "reset" gets the reset dialog. Both clear the buy-login flag set
                // above and hand the user to MainActivity.
                if (userEntity.isPro() && userEntity.getPwd_type().equals("password")) {
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showSetPasswordDiaolg(userEntity);
                    MainActivity.Instance().setUserEntity(userEntity);
                }

                if (userEntity.isPro() && userEntity.getPwd_type().equals("reset")) {
                    MainActivity.Instance().setBuyLogin(false);
                    MainActivity.Instance().showGetStartDialog();
                    MainActivity.Instance().showReSetPasswordDiaolg(userEntity);
                    MainActivity.Instance().setUserEntity(userEntity);
                }

            }

        } else {
            //未登录状态及未登录免费试用状态
            mRlMsg.setVisibility(GONE);
            // Logged-out users see the login button in place of the message row and still see
            // their download allowance.
            mTvLogin.setVisibility(VISIBLE);

            showFreeTrialAndDownload();
        }
    }

    /**
     * If the rest count is 3, limit is "3/5 " plus the times string, and it is put into
     * total_downloads. The white span covers the last limit.length() characters, so it lines up
     * with the count only when that template ends with its placeholder.
     */
    private void showFreeTrialAndDownload() {

        String limit = DownloadLimit.getInstance().getRestDownloadCount() + "/5 " + getResources().getString(R.string.times);
        String limitTips = String.format(getResources().getString(R.string.total_downloads), limit);
        mTvLimitCount.setText(StringUtil.getColorSpannable(getResources().getColor(android.R.color.white), limitTips, limitTips.length() - limit.length(), limitTips.length()));
    }

    /**
     * Stored as given, and read only when loadActivity runs; until it is set, both activity entry
     * points do nothing.
     */
    public void setBannerEntity(BannerEntity bannerEntity){
        this.bannerEntity = bannerEntity;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int rightId) {
        // Id 0 opens the music player, id 1 does nothing, and id 2 opens the banner activity with
        // the first set of event names.
        switch (rightId){
            case 0:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            case 1:

                break;
            case 2:
                loadActivity("me_activity_click_upgrade","me_activity_click","me_activity_show");
                break;
            default:
                break;
        }
    }

    /**
     * event and eventClick are passed to the web dialog, and eventShow is the trace event recorded
     * after it opens. Nothing happens when no banner has been set or the broadcast list is empty.
     */
    public void loadActivity(String event,String eventClick,String eventShow){
        if(bannerEntity == null){
            return;
        }
        // Only the first broadcast is used, and an empty list ends the call without opening
        // anything.
        if(!bannerEntity.getBroadcasts().isEmpty()){
            BroadcastEntity broadcasts = bannerEntity.getBroadcasts().get(0);
            if(broadcasts != null){
                BehaviorBean behavior = broadcasts.getBehavior();
                String dataNew = behavior.getData();
                // The behavior data must parse as a JSON object; optBoolean reads "data1" as false
                // when the key is missing or not a boolean.
                if(JsonUtils.isJSONObject(dataNew)){
                    try {
                        boolean data = new JSONObject(dataNew).optBoolean("data1");
                        MainActivity.Instance().loadWebDialog(behavior.getUrl(),data,event, eventClick);
                        // The show event is traced only after loadWebDialog returns, so a JSON
                        // failure skips both the dialog and the trace.
                        DataTrace.dataTrace(mActivity,eventShow,null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_login://跳转登录页
                IntentHelper.toLogin(mActivity);
                break;
            case R.id.tv_upgrade://点击去购买
                // The event name is formatted from the "me_%s" pattern with "upgrade_to_pro"
                // before the price page opens.
                DataTrace.formatDataTrace("me_%s","upgrade_to_pro",null);
                IntentHelper.toPriceSchema(mActivity,LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","",1);
                break;
            // The privilege row and the message row share one target, account settings.
            case R.id.rl_privilege:
            case R.id.rl_msg:
                IntentHelper.toAccountSetting(mActivity);
                break;
            case R.id.rl_share:
                // A fast repeat tap returns before tracing, so one quick double tap records and
                // shares only once.
                if (ButtonUtil.isFastDoubleClick()) {
                    return;
                }
                DataTrace.dataTrace(getContext(), "me_share_click", null);
                ShareUtils.shareText(mActivity, "Share", getResources().getString(com.belritra.sixbuses.R.string.belritra_app_text));
                break;
            case R.id.rl_present:
                // Uses the event names ending in 2, so opens from this row are traced apart from
                // opens through the title button.
                loadActivity("me_activity_click_upgrade2","me_activity_click2","me_activity_show2");
                break;
            case R.id.tv_settings://跳转设置界面
                IntentHelper.toSetting(mActivity);
                break;
            case R.id.tv_helper_center:
                // The help path is resolved into a full URL by the application and shown with the
                // help-center title.
                String url = LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url);
                IntentHelper.toHelpCenter(mActivity, url, getResources().getString(R.string.me_help_center));
                break;
            case R.id.tv_about://关于界面
                IntentHelper.toAbout(mActivity);
                break;
            default:
                break;
        }
    }

    public void refreshStatus(PlayerServicePlus service) {

    }
}
