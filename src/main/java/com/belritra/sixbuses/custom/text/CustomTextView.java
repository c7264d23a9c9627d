/*
 * A text view that can swap its typeface for a font file taken from the app's assets, chosen by a
 * styled attribute or set later in code. Every constructor chains to the three-argument one, which
 * calls init. init reads the attributes and gives subclasses the attrsLoad hook while the
 * TypedArray is still open. It then recycles the array and applies the font.
 */
package com.belritra.sixbuses.custom.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.belritra.sixbuses.R;

public class CustomTextView extends AppCompatTextView {

    protected Typeface mTypeFace;
    protected String mFontName;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // The font file name; null when the attribute is absent.
        mFontName = typedArray.getString(R.styleable.CustomTextView_ctv_fontName);


        // Runs inside the super constructor, before any subclass field initializers. A subclass
        // field that attrsLoad sets must have no initializer, or the initializer will overwrite
        // it.
        attrsLoad(typedArray);
        typedArray.recycle();

        setFontName(context, mFontName);
    }

    protected void attrsLoad(TypedArray typedArray) {

    }


    public void setFontName(Context context, String mFontName) {
        this.mFontName = mFontName;
        // With a null or empty name, the name is still stored but the current typeface is kept.
        if (!TextUtils.isEmpty(mFontName)) {
            mTypeFace = getTypeFace(context, this.mFontName);
            setTypeface(mTypeFace);
        }
    }


    public static Typeface getTypeFace(Context context, String fontName) {
        // The name is read relative to the assets "fonts/" folder, so "a.ttf" loads fonts/a.ttf. A
        // new Typeface is created on every call.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }
}
