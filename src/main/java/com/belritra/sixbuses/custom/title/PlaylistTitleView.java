package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.PresentView;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.utils.PixelUtils;

public class PlaylistTitleView extends CustomTitleView {

    private RelativeLayout mRlDownload;
    private CustomTextView mTvCount;
    private PresentView mResent;

    public PlaylistTitleView(Context context) {
        this(context, null);
    }

    public PlaylistTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRlDownload = (RelativeLayout) findViewById(R.id.rl_download);
        mTvCount = (CustomTextView) findViewById(R.id.tv_unread);
        mResent = (PresentView) findViewById(R.id.iv_present);

        mRlDownload.setOnClickListener(this);
        mResent.setOnClickListener(this);
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_playlist_title;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.rl_download) {
            if (titleListener != null) {
                titleListener.onTitleRight(1);
            }
        }
        if (view.getId() == R.id.iv_present) {
            if (titleListener != null) {
                titleListener.onTitleRight(2);
            }
        }
    }

    public void hideDownload() {
        mRlDownload.setVisibility(View.GONE);
    }

    public void showDownload() {
        mRlDownload.setVisibility(View.VISIBLE);
    }

    public void showPresent() {
        mResent.setVisibility(View.VISIBLE);
    }

    public void hidePresent() {
        mResent.setVisibility(View.GONE);
    }

    /**
     * 显示未读消息
     *
     * @param unReadCount
     */
    public void showUnReadMsg(int unReadCount) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvCount.getLayoutParams();
        layoutParams.width= PixelUtils.dp2px(getContext(),18);
        layoutParams.height=PixelUtils.dp2px(getContext(),18);
        mTvCount.setLayoutParams(layoutParams);
        if (unReadCount <= 0) {
            mTvCount.setVisibility(View.GONE);
            return;
        }
        if (unReadCount <= 99) {
            mTvCount.setTextSize(10);
            mTvCount.setText(unReadCount + "");
        } else {
            mTvCount.setTextSize(8);
            mTvCount.setText("99+");
        }

        mTvCount.setVisibility(View.VISIBLE);
    }

    public void inVisibleDownload() {
        mRlDownload.setVisibility(View.INVISIBLE);
        setOperateIcon(0, 0, 0, 0);
        setTitle("");
    }

    public RelativeLayout getDownload() {
        return mRlDownload;
    }
}
