package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.PlatterView;
import com.belritra.sixbuses.custom.PresentView;
import com.belritra.sixbuses.glide.ImageUtils;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.gson.GsonUtils;

public class PlayerTitleView extends RelativeLayout implements View.OnClickListener {

    public static final int TO_PRESENT = 5;

    protected RelativeLayout titleBar;
    private CustomTitleView.TitleListener titleListener;

    private LinearLayout ll_plat;
    private PlatterView platterView;
    private CardView cardView;
    private PresentView mResent;
    private LinearLayout mLlHelp;
    private PlayerServicePlus playerService;
    public PlayerTitleView(Context context) {
        this(context, null);
    }

    public PlayerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_player_title, this);
        titleBar = (RelativeLayout) findViewById(R.id.tool_bar);
        ll_plat = (LinearLayout) findViewById(R.id.ll_plat);
        platterView = (PlatterView) findViewById(R.id.iv_plat);
        cardView = (CardView) findViewById(R.id.card_view);
        mResent = (PresentView) findViewById(R.id.iv_present);
        mLlHelp = (LinearLayout) findViewById(R.id.iv_help);
        ll_plat.setOnClickListener(this);
        mResent.setOnClickListener(this);
        mLlHelp.setOnClickListener(this);
        platterView.initAnimation();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_plat) {
            if (this.titleListener != null) {
                titleListener.onTitleRight(4);
            }
        }
        if (view.getId() == R.id.iv_help){
            if (this.titleListener != null) {
                titleListener.onTitleRight(6);
            }
        }
         if (view.getId() == R.id.iv_present) {
            if (this.titleListener != null) {
                titleListener.onTitleRight(TO_PRESENT);
            }
        }
    }

    public void showPresent() {
        mResent.setVisibility(View.VISIBLE);
    }

    public void hidePresent() {
        mResent.setVisibility(View.GONE);
    }

    public void showHelp(boolean isShow) {
        mLlHelp.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public void setTitleBg(int color) {
        setBackgroundColor(getResources().getColor(color));
    }

    public void setTitleListener(CustomTitleView.TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public PlatterView getPlatterView() {
        return platterView;
    }

    /**
     * 加载唱片图片
     */
    public void loadPlatImg() {
        MusicContent.MusicItem music = MusicPlayerList.getPlayer().getCurrentMusic();
        if (platterView != null && music != null) {
            ViewGroup.LayoutParams linearLayoutParams = cardView.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)linearLayoutParams;
            marginLayoutParams.width=PixelUtils.dp2px(getContext(),24);
            marginLayoutParams.height=PixelUtils.dp2px(getContext(),24);
            cardView.setCardElevation(PixelUtils.dp2px(getContext(),5));
            cardView.setRadius(PixelUtils.dp2px(getContext(),11));
            cardView.setLayoutParams(marginLayoutParams);
           ViewGroup.LayoutParams platLinearLayoutParams = platterView.getLayoutParams();
            ViewGroup.MarginLayoutParams platLinearLayout = (ViewGroup .MarginLayoutParams)platLinearLayoutParams;
            platLinearLayout.width=PixelUtils.dp2px(getContext(),24);
            platLinearLayout.height=PixelUtils.dp2px(getContext(),24);
            platterView.setLayoutParams(platLinearLayoutParams);
            L.e("MarginLayoutParams","24");
            ImageUtils.loadResizeImage(getContext(), music.getCover(), platterView,R.drawable.music_plate, PixelUtils.dp2px(getContext(),24), PixelUtils.dp2px(getContext(),24));
        }
    }

    /**
     * 刷新状态，正在播放-启动动画 暂停-暂停动画
     *
     * @param playerService
     * @param isOpen
     */
    public boolean refreshPlayState(PlayerServicePlus playerService, boolean isOpen) {
        if (playerService != null) {
            if (platterView != null) {
                loadPlatImg();
                //正在播放
                if (playerService.isPlaying()) {
                    platterView.startAnimation();
                    return true;
                } else {
                    platterView.pauseAnimation();
                }
            }
        }
        return false;
    }


    public void initPlayer(PlayerServicePlus service, boolean isOpen) {
        if (service==null) {
            this.playerService=service;
        }
        String currentPlayUrl = SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY");
        if(!TextUtils.isEmpty(currentPlayUrl)) {
            try {
                Object object = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY"), MusicContent.MusicItem.class);
                if (object instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem item = (MusicContent.MusicItem) object;

                    cardView.setCardElevation(PixelUtils.dp2px(getContext(),5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(),11));

                    ViewGroup.LayoutParams linearLayoutParams = cardView.getLayoutParams();
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup .MarginLayoutParams)linearLayoutParams;
                    marginLayoutParams.width=PixelUtils.dp2px(getContext(),24);
                    marginLayoutParams.height=PixelUtils.dp2px(getContext(),24);
                    cardView.setLayoutParams(marginLayoutParams);
                    boolean isPlaying = refreshPlayState(service, isOpen);
                    if(!isPlaying) {
                        ImageUtils.loadResizeImage(getContext(), item.getCover(), platterView,R.drawable.music_plate, PixelUtils.dp2px(getContext(),24), PixelUtils.dp2px(getContext(),24));
                        ViewGroup.LayoutParams layoutParams = platterView.getLayoutParams();
                        ViewGroup.MarginLayoutParams viewGroup = (ViewGroup .MarginLayoutParams)layoutParams;
                        viewGroup.width=PixelUtils.dp2px(getContext(),24);
                        viewGroup.height=PixelUtils.dp2px(getContext(),24);
                        platterView.setLayoutParams(viewGroup);
                        L.e("MarginLayoutParams","24");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public void dark(boolean isDark) {

        //当前没有激活项
        String currentPlayUrl = SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY");
        if(TextUtils.isEmpty(currentPlayUrl)) {

            cardView.setCardElevation(0);
            cardView.setRadius(0);

            int tintColor = 0;
            if (isDark) {
                tintColor = getResources().getColor(R.color.color_5c5c5c);
            } else {
                tintColor = getResources().getColor(android.R.color.white);
            }
            DrawableHelper
                    .withContext(getContext())
                    .withColor(tintColor)
                    .withDrawable(R.drawable.ic_to_play_black)
                    .tint()
                    .applyTo(platterView);


            ViewGroup.LayoutParams linearLayoutParams = cardView.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)linearLayoutParams;
            marginLayoutParams.width=PixelUtils.dp2px(getContext(),23);
            marginLayoutParams.height=PixelUtils.dp2px(getContext(),23);
            cardView.setLayoutParams(marginLayoutParams);
            ViewGroup.LayoutParams platLinearLayoutParams = platterView.getLayoutParams();
            ViewGroup.MarginLayoutParams platLinearLayout = (ViewGroup .MarginLayoutParams)platLinearLayoutParams;
            platLinearLayout.width=PixelUtils.dp2px(getContext(),23);
            platLinearLayout.height=PixelUtils.dp2px(getContext(),23);
            platterView.setLayoutParams(platLinearLayoutParams);
            L.e("MarginLayoutParams","23");

        }
    }


    public void clearPlay(boolean isDarkNode) {
        platterView.destory();
        dark(isDarkNode);
    }

    /**
     * 是否显示正上方的唱片
     *
     * @param isShow
     */
    public void hidePlatterLeft(boolean isShow) {
        ll_plat.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void hideAllPlatter() {
        ll_plat.setVisibility(INVISIBLE);
    }
}
