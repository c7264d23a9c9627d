/*
 * Renders search keyword suggestions as chips whose background, text and music icon take each
 * ContentBean's hex color. The chip whose keyword equals the one given to setSelectKeyWord is
 * highlighted. convert builds a new rounded GradientDrawable for each row and picks full or
 * reduced-alpha colors through setGradientColor, setVectorTint and setTextColor. getColor adds the
 * alpha byte to the color string, and convert also sets per-row margins and a fixed height.
 */
package com.belritra.sixbuses.view.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;

import java.util.List;

public class SearchWordAdapter extends BaseQuickAdapter<ContentBean, BaseViewHolder> {
    private Context mContext;
    /**
     * An empty keyword means nothing is selected, so every chip gets its unselected styling.
     * setSelectKeyWord only stores the value, so the new styling appears as rows are bound again.
     */
    private String mKeyWord = "";

    public void setSelectKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }

    public SearchWordAdapter(Context mContext, List<ContentBean> keywordBeanList) {
        super(R.layout.suggestion_site_item, keywordBeanList);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBean item) {
        CustomTextView titleTv = helper.getView(R.id.tv_tip);
        ImageView iv = helper.getView(R.id.iv_icon);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setCornerRadius(10f);

        titleTv.setText(item.getKeyWord());
        titleTv.setTextSize(11);
        VectorDrawable drawableImage = ((VectorDrawable) iv.getDrawable());

        // The selected chip gets white text, a white icon and a background in the item's full
        // color. Every other chip gets text in the item's color, a background at alpha 0x1A and an
        // icon at alpha 0x26 of that color.
        if (!TextUtils.isEmpty(mKeyWord)) {
            if (mKeyWord.equals(item.getKeyWord())) {
                setTextColor("#FFFFFF", titleTv);
                setGradientColor(item, drawable, false);
                setVectorTint(drawableImage, false, "#FFFFFF", iv);
            } else {
                setTextColor(item.getColor(), titleTv);
                setGradientColor(item, drawable, true);
                setVectorTint(drawableImage, true, item.getColor(), iv);
            }
        } else {
            setTextColor(item.getColor(), titleTv);
            setGradientColor(item, drawable, true);
            setVectorTint(drawableImage, true, item.getColor(), iv);
        }

        View contentView = helper.getConvertView();
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Positions 3, 7, 11 and so on, every fourth one, get an 8dp right margin on top of the
        // 8dp left and top margins every row has. All others are reset to 0 because the params
        // belong to a recycled view.
        if (helper.getAdapterPosition() % 4 == 3) {
            params.rightMargin = PixelUtils.dp2px(mContext, 8);
        } else {
            params.rightMargin = 0;
        }
        params.leftMargin = PixelUtils.dp2px(mContext, 8);
        params.topMargin = PixelUtils.dp2px(mContext, 8);
        params.height = PixelUtils.dp2px(mContext, 34);
        contentView.setLayoutParams(params);
        contentView.setBackgroundDrawable(drawable);
    }

    /**
     * Starts from white when srtColor is empty. With isVisited set, getColor returns the
     * 0x26-alpha version of the color, or color_5c5c5c when srtColor is empty.
     */
    private void setVectorTint(Drawable drawableImage, boolean isVisited, String srtColor, ImageView iv) {
        int color = mContext.getResources().getColor(android.R.color.white);
        if (!TextUtils.isEmpty(srtColor)) {
            color = Color.parseColor(srtColor);
        }
        int iconColor = color;
        if (isVisited) {
            iconColor = getColor(srtColor, "26", color);
        }
        DrawableHelper.withContext(mContext)
                .withColor(iconColor)
                .withDrawable(R.drawable.ic_music_small)
                .tint()
                .applyTo(iv);
    }

    /**
     * With no item color the background is color_f5f5f5 in both states. Otherwise the unselected
     * case uses alpha 0x1A (26 of 255, about 10%) and the selected case the parsed color itself.
     */
    private void setGradientColor(ContentBean item, GradientDrawable drawable, boolean isVisited) {
        int color = mContext.getResources().getColor(R.color.color_f5f5f5);
        if (!TextUtils.isEmpty(item.getColor())) {
            color = Color.parseColor(item.getColor());
        }
        int tmpColor = color;
        if (isVisited && !TextUtils.isEmpty(item.getColor())) {
            tmpColor = getColor(item.getColor(), "1A", color);
        }
        drawable.setColor(tmpColor);
    }

    /**
     * Example: "#FF5722" with alpha "26" keeps what follows the first '#' and yields "#26FF5722",
     * an ARGB color at alpha 0x26 (38 of 255). A string with no '#' returns the passed default
     * unchanged, and an empty one returns color_5c5c5c.
     */
    private int getColor(String hextColor, String alpha, int defaultColor) {
        if (TextUtils.isEmpty(hextColor)) {
            return mContext.getResources().getColor(R.color.color_5c5c5c);
        }
        String temp = hextColor;
        int start = hextColor.indexOf("#");
        if (start != -1) {
            temp = hextColor.substring(start + 1);
            hextColor = "#" + alpha + temp;
            defaultColor = Color.parseColor(hextColor);
        }
        return defaultColor;
    }

    /**
     * An empty color string falls back to black text, while any other value goes through
     * Color.parseColor.
     */
    private void setTextColor(String color, CustomTextView textview) {
        if (!TextUtils.isEmpty(color)) {
            textview.setTextColor(Color.parseColor(color));
        } else {
            textview.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
    }
}
