/*
 * Binds the mixed search-result list and runs the one preview player in the header row.
 * convertHeader rebuilds the preview from the fields videoShow, videoUrl, videoTitle,
 * videoThumbnail and audioOnly each time the header row is bound. The public preview methods
 * change those fields and then call notifyHeader, which rebinds only the row at videoIndex, so
 * setVideoIndex must be given the header's position for any change to show. playingUrl records the
 * stream already started on mVideoView, so rebinding for other reasons does not restart playback.
 * mVideoView and mLoadingView are captured from the bound header and reused by seekTo, the pause
 * call and getVideoCurrentPosition.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LoadingView;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.ParabolaView;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.view.banner.adapter.ImageAdapter;
import com.belritra.sixbuses.view.search.online.SearchResultActivity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.PixelUtils;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * The search result list. Rows by item type: an ad banner (1), a result (2), the load-more
 * footer (3) and the preview header (4, first row). A result's play button opens the preview in
 * the header: the header shows its loading state, the list scrolls to it and the ParseListener
 * parses the result; setVideoInfo then plays the parsed stream there.
 * Child clicks (title, cover, download, image download, ad close) go to the
 * OnItemChildClickListener; the quick-download arrow goes to the parabolaCallback and the batch
 * mark to SearchResultActivity.add2BatchDownload.
 */
public class SearchResultAdapter_New extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    /**
     * These item types come from each entity's getItemType and select the layouts registered in
     * the constructor.
     */
    public static final int TYPE_AD = 1;
    public static final int TYPE_RESULT = 2;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_HEADER = 4;

    /**
     * This is used only to scroll to the header row at position 0 when a preview starts.
     */
    private RecyclerView mRv;
    private SearchResultActivity mActivity;
    private OnBannerListener mBannerListener;

    /**
     * Every result row reads this flag when bound; setBatch rebinds the whole list so the marks
     * appear or vanish together.
     */
    private boolean batch;
    /**
     * The footer's spinner reads this flag.
     */
    private boolean searchMore;
    /**
     * The id is -1 when no parse is pending; setParseId sets it, and initPlayer resets it to -1.
     */
    private int parseId = -1;
    /**
     * Position of the header row. While it is -1, or past the end of the list, notifyHeader does
     * nothing.
     */
    private int videoIndex = -1;
    private boolean videoShow;
    private String videoUrl;
    private String videoTitle;
    private String videoThumbnail;
    private boolean audioOnly;
    /**
     * The stream the header's VideoView was last started on; null when nothing plays.
     */
    private String playingUrl;
    /**
     * This is the VideoView of the last bound header. A different instance gets fresh listeners
     * and clears playingUrl.
     */
    private VideoView mVideoView;
    /**
     * This is reassigned on every header bind, so it always refers to the view currently on
     * screen.
     */
    private LoadingView mLoadingView;

    /**
     * The listener is kept so that a header bound after setLoadingListener still receives it in
     * convertHeader.
     */
    private LoadingView.LoadingViewListener mLoadingListener;
    private ParseListener mParseListener;
    private parabolaCallback mParabolaCallback;
    private OnFloatMenuShowListener mFloatMenuShowListener;
    private OnVideoSuccessScrollShowListener mVideoSuccessListener;
    private OnSearchAdItemClickListener mSearchAdItemClickListener;

    public SearchResultAdapter_New(RecyclerView recyclerView, List<BaseMultiEntity> data, SearchResultActivity activity, OnBannerListener bannerListener) {
        super(data);
        this.mRv = recyclerView;
        this.mActivity = activity;
        this.mBannerListener = bannerListener;
        // Each type constant is inflated from one layout; an entity of any other type has no
        // layout mapped here.
        addItemType(TYPE_AD, R.layout.layout_banner);
        addItemType(TYPE_RESULT, R.layout.item_search_result);
        addItemType(TYPE_MORE, R.layout.include_search_more);
        addItemType(TYPE_HEADER, R.layout.item_search_result_header);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Types outside these four are left as inflated.
        switch (helper.getItemViewType()) {
            case TYPE_AD:
                convertAd(helper, item);
                break;
            case TYPE_RESULT:
                convertResult(helper, item);
                break;
            case TYPE_MORE:
                convertMore(helper);
                break;
            case TYPE_HEADER:
                convertHeader(helper);
                break;
            default:
                break;
        }
    }

    private void convertResult(final BaseViewHolder helper, final BaseMultiEntity item) {
        // A result-typed row whose entity is not a SearchResultEntity is left unbound.
        if (!(item instanceof SearchResultEntity)) {
            return;
        }
        final SearchResultEntity entity = (SearchResultEntity) item;
        // These four views' clicks go to the OnItemChildClickListener that the caller registers on
        // this adapter.
        helper.addOnClickListener(R.id.tv_title);
        helper.addOnClickListener(R.id.iv_cover);
        helper.addOnClickListener(R.id.tv_download);
        helper.addOnClickListener(R.id.iv_download_img);
        helper.setText(R.id.tv_title, entity.getTitle());
        helper.setText(R.id.tv_info, info(entity));
        helper.setText(R.id.tv_duration, entity.getDuration());
        helper.getView(R.id.tv_duration).setVisibility(TextUtils.isEmpty(entity.getDuration()) ? View.GONE : View.VISIBLE);
        PicassoUtils.loadImage(mActivity, entity.getThumbnail(), helper.getView(R.id.iv_cover), R.color.color_f1f1f1);

        // Images (bit 4) are saved as they are; media get the preview and the quick download.
        boolean image = entity.getBit() == 4;
        helper.getView(R.id.iv_download_img).setVisibility(image ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_play).setVisibility(image ? View.GONE : View.VISIBLE);
        helper.getView(R.id.iv_fast_download).setVisibility(image ? View.GONE : View.VISIBLE);

        // This is captured for both the quick-download and batch listeners, which pass it on for
        // the download animation.
        final ParabolaView parabolaView = helper.getView(R.id.iv_parabola_item);
        // Each bind sets a new listener that captures this row's entity, replacing the one from
        // the row's previous content.
        helper.getView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPreview(entity);
            }
        });
        helper.getView(R.id.iv_fast_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParabolaCallback != null) {
                    // The position is read at click time rather than bind time, so it matches the
                    // row's current place; it can be RecyclerView.NO_POSITION if the row has left
                    // the adapter.
                    mParabolaCallback.onParabola(v, parabolaView, helper.getAdapterPosition(), entity);
                }
            }
        });

        ImageView batchMark = helper.getView(R.id.iv_batch);
        batchMark.setVisibility(batch ? View.VISIBLE : View.GONE);
        batchMark.setImageResource(entity.isBatchFlag() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        batchMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not change the batch flag here; the activity decides, and the
                // mark updates when the row is next bound.
                mActivity.add2BatchDownload(entity, parabolaView);
            }
        });
    }

    /**
     * "1.2M views · 2020-01-01", leaving out the empty parts.
     */
    private String info(SearchResultEntity entity) {
        // With a view count of "850" and no publish date, the result is "850 views". With only a
        // date, it is the date with no separator. With neither, it is the empty string.
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getViewCount())) {
            info.append(entity.getViewCount()).append(" views");
        }
        if (!TextUtils.isEmpty(entity.getPublishedAt())) {
            if (info.length() > 0) {
                info.append(" · ");
            }
            info.append(entity.getPublishedAt());
        }
        return info.toString();
    }

    private void convertMore(BaseViewHolder helper) {
        // The footer is tappable while the spinner shows, so loadMore can be called again during a
        // load.
        helper.getView(R.id.progress_bar).setVisibility(searchMore ? View.VISIBLE : View.GONE);
        helper.getView(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.loadMore();
            }
        });
    }

    private void convertAd(final BaseViewHolder helper, BaseMultiEntity item) {
        if (!(item instanceof BannerEntity)) {
            return;
        }
        final BannerEntity bannerEntity = (BannerEntity) item;
        final List<BroadcastEntity> list = bannerEntity.getBroadcasts();
        // An ad row without broadcasts is left as inflated: no click routing, no banner.
        if (list == null || list.isEmpty()) {
            return;
        }
        helper.addOnClickListener(R.id.iv_close);
        final View close = helper.getView(R.id.iv_close);
        Banner banner = helper.getView(R.id.banner);
        final RelativeLayout rlBanner = helper.getView(R.id.rl_banner);
        // The first broadcast's click type decides for the whole row between the image carousel
        // and the Unity banner.
        if (!BehaviorBean.isUnity(list.get(0).getBehavior().getClickType())) {
            banner.setVisibility(View.VISIBLE);
            rlBanner.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            // The carousel turns every 5000 ms, with 5 dp by 5 dp indicator dots spaced 6 dp
            // apart.
            banner.setAdapter(new ImageAdapter(list)).setIndicator(new CircleIndicator(mActivity)).setOnBannerListener(mBannerListener);
            banner.setLoopTime(5000);
            banner.setIndicatorWidth(PixelUtils.dp2px(mActivity, 5), PixelUtils.dp2px(mActivity, 5));
            banner.setIndicatorSpace(PixelUtils.dp2px(mActivity, 6));
        } else {
            banner.setVisibility(View.GONE);
            // One ad view per container; a rebound row keeps the one it has.
            if (rlBanner.getChildCount() == 0) {
                // The close button stays hidden until the Unity banner loads, and it stays hidden
                // if loading fails.
                close.setVisibility(View.GONE);
                // The banner is as wide as the screen and as tall as the dp75 dimension.
                BannerView bannerView = new BannerView(mActivity, "banner_search_result", new UnityBannerSize(PixelUtils.getScreenWidth(mActivity), (int) mActivity.getResources().getDimension(R.dimen.dp75)));
                bannerView.setListener(new BannerView.IListener() {
                    @Override
                    public void onBannerLoaded(BannerView view) {
                        rlBanner.setVisibility(View.VISIBLE);
                        close.setVisibility(View.VISIBLE);
                        // The trace name is formed from the pattern and "search_result", giving
                        // "ad_banner_search_result_show"; clicks are traced the same way with
                        // "click".
                        DataTrace.formatDataTrace("ad_banner_%s_show", "search_result", null);
                    }

                    @Override
                    public void onBannerClick(BannerView view) {
                        DataTrace.formatDataTrace("ad_banner_%s_click", "search_result", null);
                        if (mSearchAdItemClickListener != null) {
                            mSearchAdItemClickListener.onSearchAdItemClick(bannerEntity);
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView view, BannerErrorInfo errorInfo) {
                        // A failed load hides the whole container, so the row takes no visible
                        // space for the ad.
                        rlBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView view) {
                    }
                });
                bannerView.load();
                rlBanner.addView(bannerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * The preview: hidden until a result is previewed; loading until its stream is known; then
     * playing (the thumbnail covers the picture of an audio-only stream).
     */
    private void convertHeader(BaseViewHolder helper) {
        // While the preview is closed, the header shows nothing of the player.
        helper.getView(R.id.rl_video).setVisibility(videoShow ? View.VISIBLE : View.GONE);
        mLoadingView = helper.getView(R.id.video_loading);
        // The listener is re-applied because the loading view may be a new instance on each bind.
        mLoadingView.setListener(mLoadingListener);
        // Closing resets everything through initPlayer and then reports 0 to the float-menu
        // listener.
        helper.getView(R.id.iv_close_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPlayer();
                if (mFloatMenuShowListener != null) {
                    mFloatMenuShowListener.OnFloatMenuShow(0);
                }
            }
        });
        VideoView videoView = helper.getView(R.id.video_view);
        // When the header is bound into a new view, playingUrl is cleared so the current stream
        // starts again on that view. Listeners are attached once per VideoView instance.
        if (videoView != mVideoView) {
            mVideoView = videoView;
            playingUrl = null;
            initVideoView(videoView);
        }
        // A hidden header returns only after the loading and video views are wired, so a later
        // preview can use them at once.
        if (!videoShow) {
            return;
        }
        helper.setText(R.id.tv_video_title, videoTitle);
        ImageView cover = helper.getView(R.id.iv_video_cover);
        // For audio-only streams the thumbnail covers the video area; otherwise it is hidden.
        cover.setVisibility(audioOnly ? View.VISIBLE : View.GONE);
        if (audioOnly) {
            PicassoUtils.loadImage(mActivity, videoThumbnail, cover, android.R.color.black);
        }
        // If the stream is not known yet, the header shows loading. If it differs from playingUrl,
        // it starts, and the loading view stays until onPrepared. If it is the same, nothing is
        // restarted, so rebinding the header for a title change or notifyDataSetChanged leaves
        // playback running.
        if (TextUtils.isEmpty(videoUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        } else if (!videoUrl.equals(playingUrl)) {
            playingUrl = videoUrl;
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
            mVideoView.setVideoPath(videoUrl);
            mVideoView.start();
        }
    }

    private void initVideoView(VideoView videoView) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The stream is ready: loading hides and success is reported.
                mLoadingView.setVisibility(View.GONE);
                if (mVideoSuccessListener != null) {
                    mVideoSuccessListener.OnVideoSuccessScrollShow(true);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing playingUrl lets a later bind with the same videoUrl try again.
                // Returning true marks the error handled, so VideoView does not show its own error
                // dialog.
                playingUrl = null;
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setErrorTip(mActivity.getResources().getString(R.string.fail_to_load_video));
                mLoadingView.showFailed();
                if (mVideoSuccessListener != null) {
                    mVideoSuccessListener.OnVideoSuccessScrollShow(false);
                }
                return true;
            }
        });
    }

    private void startPreview(SearchResultEntity entity) {
        // Stopping first clears videoUrl, so the header shows loading rather than the previous
        // stream.
        stopVideo();
        videoShow = true;
        videoTitle = entity.getTitle();
        videoThumbnail = entity.getThumbnail();
        // This is reset so the previous result's cover does not stay over the loading header.
        audioOnly = false;
        notifyHeader();
        // The header is row 0, so scrolling to the top brings the preview into view.
        mRv.scrollToPosition(0);
        if (mFloatMenuShowListener != null) {
            mFloatMenuShowListener.OnFloatMenuShow(1);
        }
        if (mParseListener != null) {
            // The parse result is expected to come back through setVideoInfo; until then the
            // header keeps showing loading.
            mParseListener.onParse(entity);
        }
    }

    private void notifyHeader() {
        // The range check skips the call while videoIndex is unset or stale after the list
        // shrinks.
        if (videoIndex >= 0 && videoIndex < getItemCount()) {
            notifyItemChanged(videoIndex);
        }
    }

    /**
     * Plays this stream in the header (opening it if needed).
     */
    public void setVideoInfo(String url, String title, String thumbnail, boolean audioOnly) {
        // convertHeader compares url with playingUrl, so calling again with the same url only
        // updates the title and cover.
        this.videoShow = true;
        this.videoUrl = url;
        this.videoTitle = title;
        this.videoThumbnail = thumbnail;
        this.audioOnly = audioOnly;
        notifyHeader();
    }

    /**
     * Stops the stream; the header stays open, waiting for the next one.
     */
    public void stopVideo() {
        // Clearing both fields makes the next header bind show loading, and lets the same url
        // start fresh later.
        videoUrl = null;
        playingUrl = null;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        notifyHeader();
    }

    /**
     * Closes the preview: no stream, no pending parse, header hidden.
     */
    public void initPlayer() {
        // stopVideo rebinds the header once; the second notify then hides it with videoShow false.
        stopVideo();
        videoShow = false;
        // After a close, getParseId returns -1 until a new parse id is set.
        parseId = -1;
        notifyHeader();
    }

    /**
     * Pauses the preview while another screen is in front.
     */
    public void intentBatchStopPlayer() {
        // This only pauses the preview; nothing here resumes it, though seekTo restarts playback.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    public void seekTo(int position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
            // Calling start after seeking means seekTo also resumes a paused preview.
            mVideoView.start();
        }
    }

    /**
     * Where the preview is, in milliseconds.
     */
    public int getVideoCurrentPosition() {
        // The position is 0 until a header has been bound.
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public boolean isVideoShow() {
        return videoShow;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    /**
     * The callback id of the parse whose answer feeds the preview; -1 when none is pending.
     */
    public int getParseId() {
        return parseId;
    }

    public void setParseId(int parseId) {
        this.parseId = parseId;
    }

    /**
     * The preview's loading view once bound, else null.
     */
    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    /**
     * Index of the first row of this item type, or -1.
     */
    public int getIndex(int type) {
        // This scans mData in order and returns the first match.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the footer shows its spinner (a next page is loading).
     */
    public void searchMore(boolean searchMore) {
        this.searchMore = searchMore;
        // Only the footer row is rebound; if there is no footer, only the flag changes.
        int footer = getIndex(TYPE_MORE);
        if (footer != -1) {
            notifyItemChanged(footer);
        }
    }

    /**
     * Whether results show the batch-selection mark.
     */
    public void setBatch(boolean batch) {
        this.batch = batch;
        // This rebinds every row, including the header; playingUrl keeps a running preview from
        // restarting.
        notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingView.LoadingViewListener listener) {
        this.mLoadingListener = listener;
        // If a header is already bound, the listener applies now; otherwise convertHeader applies
        // it on the next bind.
        if (mLoadingView != null) {
            mLoadingView.setListener(listener);
        }
    }

    public void setParseListener(ParseListener listener) {
        this.mParseListener = listener;
    }

    public void setParabolaCallback(parabolaCallback callback) {
        this.mParabolaCallback = callback;
    }

    public void setFloatMenuShowListener(OnFloatMenuShowListener listener) {
        this.mFloatMenuShowListener = listener;
    }

    public void setOnVideoSuccessScrollShowListener(OnVideoSuccessScrollShowListener listener) {
        this.mVideoSuccessListener = listener;
    }

    public void setOnSearchAdItemClickListener(OnSearchAdItemClickListener listener) {
        this.mSearchAdItemClickListener = listener;
    }

    /**
     * A result to preview: its stream is to be found (then given to setVideoInfo).
     */
    public interface ParseListener {
        void onParse(SearchResultEntity entity);
    }

    /**
     * The quick-download arrow of a result: the row's ParabolaView animates the download.
     */
    public interface parabolaCallback {
        void onParabola(View v, ParabolaView parabolaView, int position, BaseMultiEntity entity);
    }

    /**
     * 1 when the preview opens (the floating menu hides), 0 when it closes.
     */
    public interface OnFloatMenuShowListener {
        void OnFloatMenuShow(int flag);
    }

    /**
     * Whether the preview's stream could be played.
     */
    public interface OnVideoSuccessScrollShowListener {
        void OnVideoSuccessScrollShow(boolean flag);
    }

    /**
     * A tapped ad of an ad row.
     */
    public interface OnSearchAdItemClickListener {
        void onSearchAdItemClick(BannerEntity bannerEntity);
    }
}
