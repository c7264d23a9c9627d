/*
 * A search title bar that inflates the layout returned by getTitleLayout, keeps references to its
 * child views and sends all their clicks through one onClick. Back either clears the clipboard and
 * finishes the host activity or calls onTitleLeft. The other buttons report one of the action
 * codes to titleListener through onTitleRight. The platter methods use the global player and a
 * stored "CURRENT_PLAY" JSON entry to show a spinning cover, a still cover or a plain play icon.
 * When no title listener is set, only the common back path and the clear button's text reset have
 * any effect.
 */
package com.belritra.sixbuses.custom.title;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.PlatterView;
import com.belritra.sixbuses.custom.text.CustomEditText;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.glide.ImageUtils;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.gson.GsonUtils;

public class SearchWebTitleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Action codes that onClick passes to TitleListener.onTitleRight so the listener can tell
     * which button was tapped.
     */
    public static final int TO_SEARCH = 2;
    public static final int TO_LIBRARY = 3;
    public static final int TO_MUSIC = 4;
    public static final int CLEAR_SEARTH = 5;
    public static final int TO_HELP = 6;
    protected LinearLayout titleBar;
    protected ImageView iv_back, iv_search, iv_clear;
    protected CustomTextView tv_download_num;
    protected CustomTextView to_music;
    protected CustomEditText edit_search;
    /**
     * When true, back clears the clipboard and finishes the activity; when false, it is forwarded
     * to titleListener.onTitleLeft.
     */
    protected boolean common_back = true;
    protected boolean common_operate = false;
    protected boolean hide_input = false;
    private onEditFocusListener focusListener;
    private RelativeLayout rl_download;
    private RelativeLayout rlEdit;
    private Activity activity;
    private LinearLayout ll_plat;
    private PlatterView platterView;
    private CardView cardView;

    /**
     * Holds the last value given to setUrl; setText and user typing do not update it.
     */
    private String title;

    protected CustomTitleView.TitleListener titleListener;

    public interface onEditFocusListener{
        void onFocus();
    }


    public SearchWebTitleView(Context context) {
        this(context, null);
    }

    public SearchWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout comes from getTitleLayout, which runs during this constructor, so an override
        // must not depend on subclass fields. The layout must contain every id looked up below, or
        // the setOnClickListener calls that follow throw a NullPointerException.
        inflate(context, getTitleLayout(), this);
        titleBar = findViewById(R.id.discover_title_layout);
        iv_back = findViewById(R.id.iv_back);
        iv_search = findViewById(R.id.iv_search);
        iv_clear = findViewById(R.id.iv_clear);
        rlEdit = findViewById(R.id.ll_text);
        rl_download = findViewById(R.id.rl_download);
        tv_download_num = findViewById(R.id.tv_unread);
        to_music = findViewById(R.id.to_music);
        edit_search = findViewById(R.id.search_editText);
        ll_plat = findViewById(R.id.ll_plat);
        platterView = findViewById(R.id.iv_plat);
        cardView = findViewById(R.id.card_view);
        iv_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        to_music.setOnClickListener(this);
        rlEdit.setOnClickListener(this);
        ll_plat.setOnClickListener(this);
        // The platter's animation is initialised once at construction, before refreshPlayState can
        // start or pause it.
        platterView.initAnimation();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addTextChangedListener(TextWatcher textWatcher){
        edit_search.addTextChangedListener(textWatcher);
    }
    public void removeTextListener(TextWatcher textWatcher){
        edit_search.removeTextChangedListener(textWatcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
        edit_search.setOnEditorActionListener(listener);
    }

    /**
     * Goes straight to the edit box and replaces any focus listener set on it earlier; separate
     * from the onEditFocusListener overload below.
     */
    public void setFocusListener(OnFocusChangeListener listener){
        edit_search.setOnFocusChangeListener(listener);
    }

    public void showClear(boolean clear){
        iv_clear.setVisibility(clear?View.VISIBLE:View.GONE);
    }

    public void focus(){
        edit_search.requestFocus();
    }

    /**
     * The two groups swap visibility: showing the search icon hides the download entry and the
     * platter, and hiding it shows them.
     */
    public void showSearchButton(boolean show){
        iv_search.setVisibility(show?View.VISIBLE:View.GONE);
        rl_download.setVisibility(!show?View.VISIBLE:View.GONE);
        ll_plat.setVisibility(!show?View.VISIBLE:View.GONE);
    }

    /**
     * The edit box is flagged with isSetText(true) before the change, so the flag is already set
     * when text watchers run during setText; isSetText() reads it back.
     */
    public void setText(String url){
        edit_search.isSetText(true);
        edit_search.setText(url);
    }

    /**
     * Moves the caret to s.length(); s must not be null, and its length must not exceed the
     * current text length or setSelection throws IndexOutOfBoundsException.
     */
    public void setTextSelection(String s) {
        edit_search.setSelection(s.length());
    }

    /**
     * Same as setText(String), but also puts the caret after the last character of url.
     */
    public void setText(String url,boolean url2){
        edit_search.isSetText(true);
        edit_search.setText(url);
        edit_search.setSelection(url.length());
    }

    public void setTextHint(String url){
        edit_search.setHint(url);
    }

    public CustomEditText getEdit_search(){
        return edit_search;
    }

    public boolean isSetText(){
        return edit_search.isSetText();
    }

    public String getText(){
        return edit_search.getText().toString();
    }

    public RelativeLayout getDownload() {
        return rl_download;
    }

    public RelativeLayout getEditParent(){
        return rlEdit;
    }

    /**
     * Subclasses override this to inflate a different layout that keeps the same view ids.
     */
    protected int getTitleLayout() {
        return R.layout.layout_search_web_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The clipboard is replaced with an empty plain-text clip, then getContext() is
                // cast to Activity. The view must be created with an Activity context, or the cast
                // throws ClassCastException.
                if (common_back) {
                    ClipboardManager clip = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);//获取剪切板管理器
                    // getSystemService can return null, so the clip is only set when a manager
                    // exists.
                    if (clip != null)
                        clip.setPrimaryClip(ClipData.newPlainText("", ""));//设置内容到剪切板
                    ((Activity) getContext()).finish();
                } else if (titleListener != null) titleListener.onTitleLeft();
                break;
            case R.id.iv_search:
                // 搜索
                if (titleListener != null)
                    titleListener.onTitleRight(TO_SEARCH);
                break;
            case R.id.rl_download:
                // 下载页面
                if (titleListener != null)
                    titleListener.onTitleRight(TO_LIBRARY);
                break;
            case R.id.iv_clear:
                // 删除输入框
                edit_search.setText("");
                if (titleListener != null)
                    titleListener.onTitleRight(CLEAR_SEARTH);
                break;
            // Both the text button and the platter area lead to the same TO_MUSIC action.
            case R.id.to_music:
            case R.id.ll_plat:
                // 跳转音乐页面
                if (titleListener != null)
                    titleListener.onTitleRight(TO_MUSIC);
                break;
            case R.id.ll_text:
                // The edit area tells the edit-focus listener.
                if (focusListener != null)
                    focusListener.onFocus();
                break;

        }

    }

    public LinearLayout getTitleBar() {
        return titleBar;
    }

    public void setBack(boolean common_back) {
        this.common_back = common_back;
    }

    public void setOperate(boolean common_operate) {
        this.common_operate = common_operate;
    }

    public void setHide_input(boolean hide_input){
        this.hide_input = hide_input;
    }


    public void setBackIcon(int res, int w, int h, int margin) {
        iv_back.setImageResource(res);
    }

    public void setBackIcon(int res) {
        iv_back.setImageResource(res);
    }


    public void setTitleBackground(int res) {
        titleBar.setBackgroundResource(res);
    }

    public void setTitleBackground(Drawable background) {
        titleBar.setBackground(background);
    }

    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * Unlike setText, this does not set the isSetText flag, and it also records url as the title.
     */
    public void setUrl(String url){
        edit_search.setText(url);
        title = url;
    }

    public void setTitleColor(String color) {
        edit_search.setTextColor(Color.parseColor(color));
    }

    public void setTitleColor(int color) {
        edit_search.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        edit_search.setTextSize(size);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The badge is always resized to an 18dp square. A count of 0 or less hides it. For example, 7
     * shows "7" at size 10, and 150 shows "99+" at size 8. The cast assumes the badge sits in a
     * RelativeLayout.
     */
    public void showUnReadMsg(int unReadCount) {
        RelativeLayout.LayoutParams params = (LayoutParams) tv_download_num.getLayoutParams();
        params.width = PixelUtils.dp2px(getContext(), 18);
        params.height = PixelUtils.dp2px(getContext(), 18);
        tv_download_num.setLayoutParams(params);
        if (unReadCount <= 0) {
            tv_download_num.setVisibility(GONE);
            return;
        }
        if (unReadCount <= 99) {
            tv_download_num.setTextSize(10);
            tv_download_num.setText(unReadCount + "");
        } else {
            tv_download_num.setTextSize(8);
            tv_download_num.setText("99+");
        }
        tv_download_num.setVisibility(VISIBLE);
    }

    public PlatterView getPlatterView() {
        return platterView;
    }

    /**
     * Only acts when the global player has a current item. It then gives the card 5dp elevation
     * and 11dp radius, and loads that item's cover at 22x22dp, passing R.drawable.music_plate to
     * ImageUtils.
     */
    public void loadPlatImg(){
        if(platterView != null){
            MusicContent.MusicItem item = MusicPlayerList.getPlayer().getCurrentMusic();
            if(item != null){
                cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
                ImageUtils.loadResizeImage(getContext(),item.getCover(),platterView,R.drawable.music_plate,PixelUtils.dp2px(getContext(), 22),PixelUtils.dp2px(getContext(),22));
            }
        }
    }

    /**
     * The platter is reset through clearPlay only when the player's list is null or empty; a
     * non-empty list leaves it as it is.
     */
    public void initPlatImg(boolean hasStatus){
        if(platterView != null && (MusicPlayerList.getPlayer().getPlayList() == null
                || MusicPlayerList.getPlayer().getPlayList().isEmpty())){
            clearPlay(hasStatus);
        }
    }

    /**
     * Returns true only when both player and platter exist and the player is playing; then the
     * animation starts and the current cover loads. When paused, the animation pauses and an empty
     * play list triggers a reset. A null player changes nothing and returns false.
     */
    public boolean refreshPlayState(PlayerServicePlus player, boolean hasStatus) {
        if(player != null && platterView != null){
            if(player.isPlaying()){
                platterView.startAnimation();
                loadPlatImg();
                return true;
            }else{
                platterView.pauseAnimation();
                initPlatImg(hasStatus);
            }
        }
        return false;
    }

    /**
     * An empty "CURRENT_PLAY" entry does nothing. When the entry parses to a MusicItem and
     * refreshPlayState returns false, the stored item's cover is loaded so the last track stays
     * visible. Note that dark leaves the platter alone here, because the entry is not empty. Parse
     * or load errors are caught and printed.
     */
    public void initPlayer(PlayerServicePlus player, boolean hasStatus){
        String jsonplay = SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY");
        if(!TextUtils.isEmpty(jsonplay)) {
            try {
                Object object = GsonUtils.jsonToObject(jsonplay,MusicContent.MusicItem.class);
                if (object instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem item = (MusicContent.MusicItem) object;
                    cardView.setCardElevation(PixelUtils.dp2px(getContext(), 5));
                    cardView.setRadius(PixelUtils.dp2px(getContext(), 11));
                    if(!refreshPlayState(player,hasStatus)){
                        ImageUtils.loadResizeImage(getContext(), item.getCover(), platterView, R.drawable.music_plate, PixelUtils.dp2px(getContext(), 22), PixelUtils.dp2px(getContext(), 22));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when no "CURRENT_PLAY" entry is stored: it flattens the card and shows the play
     * icon, black when light is true and white otherwise. The hasStatus values passed to
     * initPlatImg and refreshPlayState arrive here as light.
     */
    public void dark(boolean light){
        String jsonplay = SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY");
        if(TextUtils.isEmpty(jsonplay)){
            cardView.setCardElevation(0);
            cardView.setRadius(0);
            platterView.setImageResource(light?R.drawable.ic_to_play_black:R.drawable.ic_to_play_white);
        }
    }

    /**
     * Destroys the platter first, then lets dark decide whether to show the plain play icon.
     */
    public void clearPlay(boolean light){
        platterView.destory();
        dark(light);
    }

    /**
     * Replaces titleBar's params with plain match-parent-width params at the given height, with
     * fractions dropped by the int cast. Margins and rules from the previous params are not
     * carried over.
     */
    public void setTitleHeight(final float titleHeight){
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) titleHeight);
        titleBar.setLayoutParams(params);
    }

    /**
     * Receives onTitleLeft when common back is off, and onTitleRight with the action codes above.
     */
    public void setTitleListener(CustomTitleView.TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * Unlike setFocusListener(OnFocusChangeListener), this listener fires when the ll_text area
     * around the edit box is clicked, not on focus change.
     */
    public void setFocusListener(onEditFocusListener focusListener){
        this.focusListener = focusListener;
    }

}
