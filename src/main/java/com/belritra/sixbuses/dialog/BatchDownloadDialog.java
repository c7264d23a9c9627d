/*
 * Bottom sheet for batch downloading a list of search results. The caller builds the list with
 * initRv, styles the sheet with initBatchDialog, opens it with showBatchDownload, and reads
 * getQuality and getType once the download button has reported through onSubmit. Seven buttons act
 * as one radio group, three audio bitrates and four video resolutions; a click recolors them,
 * stores the quality string and sets the type to music or video. The options panel and the video
 * row are shown or hidden per website, and dismiss calls removeAllParabola on the shared
 * ParabolaView.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomRecyclerView;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.ParabolaView;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.adapter.BatchItemAdapter;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchDownloadDialog extends BaseDialog implements View.OnClickListener, CustomTitleView.TitleListener {


    private CustomTitleView mTitleView;
    private CustomTextView mTvTitle;
    private LinearLayout mTvDownlaod;
    private Activity context;
    private CustomTextView mMusicTip;
    private CustomTextView mVideoTip;
    private RadioGroup mRgVideo;
    private CustomRecyclerView mRv;
    private BatchItemAdapter mAdapter;
    private List<GradientTextView> mRadios;
    private GradientTextView mRb320k;
    private GradientTextView mRb192k;
    private GradientTextView mRb128k;
    private GradientTextView mRb1080p;
    private GradientTextView mRb720p;
    private GradientTextView mRb480p;
    private GradientTextView mRb360p;
    private RelativeLayout mRlDownload;
    private RelativeLayout mRlParent;
    private ParabolaView mParabola;
    private LinearLayout lLData,lLOption;
    /**
     * Starts as 128k; setDefaultQuality or a quality button replaces it.
     */
    private String mQuality = "128k";
    /**
     * Only ever music or video, set together with mQuality by the buttons and forced to music on
     * audio-only sites.
     */
    private String mType= "music";
    private ImageView mIvClose;
    private GradientTextView mTvClear;


    public BatchDownloadDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
    }


    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_batch_download, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Unlike the upgrade prompts, this sheet closes on back press and on a touch outside it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mTitleView = (CustomTitleView) view.findViewById(R.id.title_view);
        mTvTitle = (CustomTextView) view.findViewById(R.id.tv_task_count);
        mTvDownlaod = (LinearLayout) view.findViewById(R.id.tv_download);
        mMusicTip= (CustomTextView) view.findViewById(R.id.tv_music_tip);
        mVideoTip= (CustomTextView) view.findViewById(R.id.tv_video_tip);
        mRgVideo=(RadioGroup)view.findViewById(R.id.rg_video);
        // These lookups go through the dialog rather than the inflated view; they find the views
        // because setContentView has already attached it.
        mRlDownload=(RelativeLayout)findViewById(R.id.rl_download);
        mRlParent=(RelativeLayout) findViewById(R.id.rl_parent);
        mParabola=(ParabolaView) findViewById(R.id.iv_parabola_dialog);
        mIvClose=(ImageView)view.findViewById(R.id.iv_close);
        lLOption=(LinearLayout)findViewById(R.id.ll_option);
        lLData=(LinearLayout)findViewById(R.id.ll_data);
        mTvClear=(GradientTextView)findViewById(R.id.tv_clear);

        mRv=(CustomRecyclerView)findViewById(R.id.rv);


        // Ids rb_one to rb_seven stand in order for 320k, 192k, 128k, 1080p, 720p, 480p and 360p,
        // matching the indexes passed in onClick.
        mRb320k=(GradientTextView)view.findViewById(R.id.rb_one) ;
        mRb192k=(GradientTextView)view.findViewById(R.id.rb_two) ;
        mRb128k=(GradientTextView)view.findViewById(R.id.rb_three) ;
        mRb1080p=(GradientTextView)view.findViewById(R.id.rb_four) ;
        mRb720p=(GradientTextView)view.findViewById(R.id.rb_five) ;
        mRb480p=(GradientTextView)view.findViewById(R.id.rb_six) ;
        mRb360p=(GradientTextView)view.findViewById(R.id.rb_seven) ;

        mRb320k.setOnClickListener(this);
        mRb192k.setOnClickListener(this);
        mRb128k.setOnClickListener(this);
        mRb1080p.setOnClickListener(this);
        mRb720p.setOnClickListener(this);
        mRb480p.setOnClickListener(this);
        mRb360p.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvDownlaod.setOnClickListener(this);
        lLData.setOnClickListener(this);
        mTvClear.setOnClickListener(this);
    }

    /**
     * addRadioGroup has to come before setDefaultQuality, because setCurrentQuality walks mRadios
     * and that list is null until it is filled.
     */
    public void initBatchDialog() {
        initTitle();
        addRadioGroup();
        setDefaultQuality();
    }

    private void initTitle() {
        // Transparent title bar with a down arrow as its left icon; the title listener sends the
        // left action to onTitleLeft, which dismisses.
        mTitleView.setTitleBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        mTitleView.setBackIcon(R.drawable.down_arrow_black2, 0, 0, 0);
        mTitleView.setTitleColor(context.getResources().getColor(R.color.colorTitleFont));
        mTitleView.setTitle(context.getResources().getString(R.string.batch_download));
        mTitleView.setBack(false);
        mTitleView.setTitleListener(this);
        // Both tips get their format icon tinted with the title font color, resized to 14dp square
        // and placed left of the text.
        Drawable drawable = DrawableHelper.withContext(context)
                .withColor(context.getResources().getColor(R.color.colorTitleFont)).withDrawable(R.drawable.ic_format_music).tint().getResizeDrawable(PixelUtils.dp2px(context, 14), PixelUtils.dp2px(context, 14));
        mMusicTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        Drawable drawableVideo = DrawableHelper.withContext(context)
                .withColor(context.getResources().getColor(R.color.colorTitleFont)).withDrawable(R.drawable.ic_format_video).tint().getResizeDrawable(PixelUtils.dp2px(context, 14), PixelUtils.dp2px(context, 14));
        mVideoTip.setCompoundDrawablesWithIntrinsicBounds(drawableVideo, null, null, null);
    }

    /**
     * Creates the adapter used by setBatchListener and showBatchDownload, so it must run before
     * either of them or mAdapter is null.
     */
    public void initRv(List<SearchResultEntity> datas) {

        mRv.setLayoutManager(new CustomLinearLayoutManager(context));
        mAdapter=new BatchItemAdapter(context,datas);
        UIUtil.setRecyclerViewDivider(mRv,12, 0, 0,2, android.R.color.transparent,1);
        mRv.setAdapter(mAdapter);


    }

    /**
     * Forwards clicks on child views inside list rows to the caller's listener.
     */
    public void setBatchListener(BaseQuickAdapter.OnItemChildClickListener listener){
        mAdapter.setOnItemChildClickListener(listener);
    }

    /**
     * The order of this list fixes each button's index in setCurrentQuality: 0 is 320k and 6 is
     * 360p.
     */
    private void addRadioGroup(){
        mRadios=new ArrayList<>();
        mRadios.add(mRb320k);
        mRadios.add(mRb192k);
        mRadios.add(mRb128k);
        mRadios.add(mRb1080p);
        mRadios.add(mRb720p);
        mRadios.add(mRb480p);
        mRadios.add(mRb360p);

    }


    /**
     * Gives only the button at index the theme select color and white text, resets every other
     * button to the gray gradient and the theme font color, then stores value as the quality.
     */
    private void setCurrentQuality(String value, int index) {
        int colorPress = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.common_select_color);
        int colorNormal = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.common_font_color3);
        for (int i = 0; i < mRadios.size(); i++) {
            GradientTextView radioButton = mRadios.get(i);
            if (index == i) {
                radioButton.setGradientColor(colorPress);
                radioButton.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {
                radioButton.setGradientColor(context.getResources().getColor(R.color.color_404040));
                radioButton.setTextColor(colorNormal);
            }
        }
        mQuality=value;
    }

    /**
     * Matches case-insensitively: 320K gives 0, 192K gives 1, and anything else, 128K or a video
     * value alike, gives 2, which highlights the 128k button.
     */
    private int getDefaultIndex(String value) {
        int index = 0;
        if (value.equalsIgnoreCase("320K")) {
            index = 0;
        } else if (value.equalsIgnoreCase("192K")) {
            index = 1;
        } else if (value.equalsIgnoreCase("128K")) {
            index = 2;
        } else {
            index = 2;
        }
        return index;
    }

    /**
     * True only for the three bitrates in any letter case, so the lowercase values set by the
     * buttons count; null or empty gives false.
     */
    private boolean isAudioQuality(String quality){
        if(TextUtils.isEmpty(quality))
            return false;
        if(quality.equalsIgnoreCase("320K")
                ||quality.equalsIgnoreCase("192K")
                ||quality.equalsIgnoreCase("128K")){
            return true;
        }
        return false;
    }


    /**
     * Returns the last chosen or default quality, for example 720p after rb_five is clicked.
     */
    public String getQuality() {
        return mQuality;
    }



    public String getType() {
        return mType;
    }

    /**
     * count is shown as the title text as given, and website decides which options are visible;
     * the list shown is the one passed to initRv, refreshed just before show.
     */
    public void showBatchDownload(String count,String website,List<SearchResultEntity> datas) {
        mTvTitle.setText(count);
        // Instagram and erome hide the whole options panel, so the stored quality and type stay
        // whatever they were.
        if(StringUtil.isPlatform(website,"instagram")||StringUtil.isPlatform(website,"erome")){
            lLOption.setVisibility(View.GONE);
        }else{
            lLOption.setVisibility(View.VISIBLE);
        }
        // On audio-only sites the video choices are hidden. A selected video quality is replaced
        // by the application default and the type by music, so a hidden option is not what
        // getQuality() and getType() return.
        if(StringUtil.isJamendo(website)||StringUtil.is4Shared(website)||StringUtil.isSoundClound(website)){
            mVideoTip.setVisibility(View.GONE);
            mRgVideo.setVisibility(View.GONE);
            // For example, if 720p was chosen, opening for an audio-only site resets the quality
            // to the application default; with 320k already chosen nothing changes.
            if(!isAudioQuality(mQuality)){
                setDefaultQuality();
                mType = "music";
            }
        }else{
            mVideoTip.setVisibility(View.VISIBLE);
            mRgVideo.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
        show();
    }



    /**
     * Reads the application default and highlights its button through getDefaultIndex; mType is
     * left as it is.
     */
    public void setDefaultQuality() {
        mQuality = LinkApplication.getApplication().getDefaultQuality();
        setCurrentQuality(mQuality, getDefaultIndex(mQuality));
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
               dismiss();
                break;
            case R.id.rl_parent:
                dismiss();
                break;
            // Each quality button sets quality and type together, so getType always matches the
            // kind of value getQuality returns.
            case R.id.rb_one:
                setCurrentQuality("320k", 0);
                mType = "music";
                break;
            case R.id.rb_two:
                setCurrentQuality("192k", 1);
                mType = "music";
                break;
            case R.id.rb_three:
                setCurrentQuality("128k", 2);
                mType = "music";
                break;
            case R.id.rb_four:
                setCurrentQuality("1080p", 3);
                mType = "video";
                break;
            case R.id.rb_five:
                setCurrentQuality("720p", 4);
                mType = "video";
                break;
            case R.id.rb_six:
                setCurrentQuality("480p", 5);
                mType = "video";
                break;
            case R.id.rb_seven:
                setCurrentQuality("360p", 6);
                mType = "video";
                break;
            // Only tells the listener onCancel; the dialog stays open.
            case R.id.tv_clear:
                if (onSubmitListener != null)
                    onSubmitListener.onCancel();
                break;

            case R.id.tv_download:
                // Without a network the click stops here with a toast, and the listener never
                // hears of it.
                if(!NetWorkUtils.isNetAvaliable(context)){
                    CustomToast.showToast(context,context.getResources().getString(R.string.error_please_check_network),0);
                    return;
                }
                // Hands the parabola view and the two layouts to the listener and leaves the
                // dialog open, so closing it is up to the caller.
                if (onSubmitListener != null)
                    onSubmitListener.onSubmit(mParabola,mRlDownload,mRlParent);
                break;
        }
    }

    /**
     * Clears the ParabolaView with removeAllParabola after every dismissal, including the close
     * icon and the title's left action.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mParabola.removeAllParabola();
    }

    @Override
    public void onTitleLeft() {
        dismiss();
    }

    @Override
    public void onTitleRight(int style) {

    }
}
