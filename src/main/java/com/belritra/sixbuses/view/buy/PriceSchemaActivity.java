/*
 * Shows a price screen with a lifetime plan and a monthly plan, a lifetime price that can be cut
 * by a coupon, an FAQ list, and terms and help-center links, then starts the purchase. initEvent
 * reads the coupon code and discount from the intent. It then selects the lifetime plan, fills in
 * the prices, builds the FAQ list and sets up both links. Tapping a plan card sets productId and
 * restyles both cards through change2LifeTime(boolean). buyNow wraps productId in JSON and passes
 * it with the coupon to IntentHelper.purchaseDirectly, then logs two trace events, so productId
 * and coupon are the state the tip, price and purchase steps all read.
 */
package com.belritra.sixbuses.view.buy;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.price.ClickableBean;
import com.belritra.sixbuses.entity.price.FAQBean;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.utils.UIUtil;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.buy.adapter.FAQAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.utils.DecimalUtil;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PriceSchemaActivity extends BaseLinkActivity {

    @ViewInject(R.id.tv_schema1)
    private CustomTextView mTvLifeTime;

    @ViewInject(R.id.tv_schema2)
    private CustomTextView mTvOneMonth;

    @ViewInject(R.id.tv_price1)
    private CustomTextView mTvLifeTimePrice;

    @ViewInject(R.id.tv_price2)
    private CustomTextView mTvOneMonthPrice;

    @ViewInject(R.id.tv_coupon_price)
    private CustomTextView mTvPriceCoupon;

    @ViewInject(R.id.tv_helper_center)
    private CustomTextView mTvHelpCenter;

    @ViewInject(R.id.tv_tearms_of_use)
    private CustomTextView mTvTearmsUse;

    @ViewInject(R.id.ll_price1)
    private LinearLayout mLlLifeTime;

    @ViewInject(R.id.ll_price2)
    private LinearLayout mLlOneMonth;

    @ViewInject(R.id.tv_schema_tip)
    private CustomTextView mTvSchemaTip;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;

    private FAQAdapter mFAQAdapter;

    /**
     * Starts as the lifetime id to match the plan that initEvent selects first, so buying without
     * tapping a card buys the lifetime plan.
     */
    private String productId = "744462";

    private String event;
    private int mType;
    private String mRouter;
    private boolean wantToBuy;
    // "1" means no coupon
    private String coupon;
    // discount percentage applied to the lifetime price
    private double couponDiscount;
    // lifetime original price
    private double lifeTimePrice = 18.99;

    /**
     * Holds the same intent extra as couponDiscount, but as an int, so the "Save N%" tip prints 20
     * rather than the 20.0 a double would give.
     */
    private int discountInt;

    public final static int ROUTER_ME = 1;
    public final static int ROUTER_OTHER = 2;


    private List<FAQBean> mList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_price_schema_original;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        mTitle.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitle.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitle.setTitleColor(getResources().getColor(android.R.color.black));
        mTitle.setTitle(getResources().getString(R.string.price_schema_title));
        StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());

        coupon = getIntent().getStringExtra("EXTRA_PARAMS");
        if (TextUtils.isEmpty(coupon)) {
            coupon = "1";
        }
        // The int extra is widened to double; when it is absent the value is 0, which leaves the
        // lifetime price unchanged.
        couponDiscount = getIntent().getIntExtra("EXTRA_COUPON_DISCOUNT", 0);
        discountInt = getIntent().getIntExtra("EXTRA_COUPON_DISCOUNT", 0);
        // Must run after coupon is set just above, because the tip logic calls coupon.equals and
        // would throw on null.
        change2LifeTime(true);
        initCouponMsg();
        initFAQ();
        setTearmsOfUse();
        setHelpCenterIcon();
    }

    private void setHelpCenterIcon() {
        Drawable drawable = DrawableHelper.withContext(this)
                .withColor(getResources().getColor(R.color.color_4406da))
                .withDrawable(R.drawable.ic_helper_sites).tint()
                .getResizeDrawable(PixelUtils.dp2px(this, 14), PixelUtils.dp2px(this, 14));
        mTvHelpCenter.setCompoundDrawables(drawable, null, null, null);
    }

    private void initFAQ() {
        mList = getFAQList();
        mFAQAdapter = new FAQAdapter(this, mList);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(mFAQAdapter);
        mFAQAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_faq_title) {
                    // After this call, the tapped item's flag is flipped, so tapping an open title
                    // closes it, and the whole list is redrawn.
                    mFAQAdapter.setAllSelect(false, position);
                    mList.get(position).setSelected(!mList.get(position).isSelected());
                    mFAQAdapter.notifyDataSetChanged();
                }
            }
        });
        UIUtil.setRecyclerViewDivider(mRv, 18, 0, 0, 3, android.R.color.transparent, RecyclerView.VERTICAL);
    }

    /**
     * Builds four FAQ entries from string resources; only the first gets clickable links, each
     * made from a URL resource and a label resource.
     */
    private List<FAQBean> getFAQList() {
        List<FAQBean> list = new ArrayList<>();
        FAQBean bean1 = new FAQBean(getResources().getString(R.string.faq_title1), getResources().getString(R.string.faq_content1));
        ClickableBean bean2 = new ClickableBean(getResources().getString(R.string.mcafee_url), getResources().getString(R.string.mcafee));
        ClickableBean bean3 = new ClickableBean(getResources().getString(R.string.norton_url), getResources().getString(R.string.norton));
        bean1.setClickableStr(new ClickableBean[] { bean2, bean3  });
        list.add(bean1);
        FAQBean bean4 = new FAQBean(getResources().getString(R.string.faq_title2), getResources().getString(R.string.faq_content2));
        list.add(bean4);
        FAQBean bean5 = new FAQBean(getResources().getString(R.string.faq_title3), getResources().getString(R.string.faq_content3));
        list.add(bean5);
        FAQBean bean6 = new FAQBean(getResources().getString(R.string.faq_title4), getResources().getString(R.string.faq_content4));
        list.add(bean6);
        return list;
    }

    @Event(value = R.id.ll_price1)
    private void change2LifeTime(View view) {
        productId = "744462";
        change2LifeTime(true);
    }

    /**
     * Bound to a click on the monthly card; it switches productId to the monthly id that buyNow
     * sends.
     */
    @Event(value = R.id.ll_price2)
    private void change2OneMonth(View view) {
        productId = "744463";
        change2LifeTime(false);
    }

    private void setTearmsOfUse(){
        String tearmsOfUse = getResources().getString(R.string.tearms_of_use2);
        // The span draws the terms text underlined in grey and opens the terms link in the system
        // browser when tapped.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_585858));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toSystemBrowser(PriceSchemaActivity.this,
                        getResources().getString(R.string.tearms_link));
            }
        };

        mTvTearmsUse.setText(StringUtil.getUnderLineSpannable(clickableSpan,
                tearmsOfUse,0,tearmsOfUse.length()));
        // Without LinkMovementMethod, taps on the text would not reach the span's onClick.
        mTvTearmsUse.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Styles the chosen card as selected (select background, 120dp wide, purple title, 16sp
     * semibold price) and the other card as plain (105dp wide, black title, 14sp regular price),
     * then sets the tip text for the chosen plan.
     */
    private void change2LifeTime(boolean isLifeTime) {
        mLlLifeTime.setBackgroundResource(isLifeTime ? R.drawable.price_item_select : R.drawable.price_item_unselect);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLlLifeTime.getLayoutParams();
        params.width = isLifeTime ? PixelUtils.dp2px(this, 120) : PixelUtils.dp2px(this, 105);
        mLlLifeTime.setLayoutParams(params);
        mTvLifeTime.setTextColor(isLifeTime ? getResources().getColor(R.color.color_a200ff) : getResources().getColor(android.R.color.black));
        mTvLifeTimePrice.setTextSize(isLifeTime ? 16 : 14);
        mTvLifeTimePrice.setFontName(this, isLifeTime ? getResources().getString(R.string.font_opensans_semibold) : getResources().getString(R.string.font_opensans_regular));
        mLlOneMonth.setBackgroundResource(isLifeTime ? R.drawable.price_item_unselect : R.drawable.price_item_select);
        params = (ViewGroup.MarginLayoutParams) mLlOneMonth.getLayoutParams();
        params.width = !isLifeTime ? PixelUtils.dp2px(this, 120) : PixelUtils.dp2px(this, 105);
        mLlOneMonth.setLayoutParams(params);
        mTvOneMonth.setTextColor(!isLifeTime ? getResources().getColor(R.color.color_a200ff) : getResources().getColor(android.R.color.black));
        mTvOneMonthPrice.setTextSize(isLifeTime ? 14 : 16);
        mTvOneMonthPrice.setFontName(this, !isLifeTime ? getResources().getString(R.string.font_opensans_semibold) : getResources().getString(R.string.font_opensans_regular));
        String tip;
        if (isLifeTime) {
            // A real coupon puts a saving line before the lifetime tip; for example, discountInt
            // 20 gives "Save 20%." followed by a line break and the tip. The monthly tip never
            // mentions the coupon.
            if (coupon.equals("1"))
                tip = getResources().getString(R.string.life_time_tip);
            else
                tip = "Save " + discountInt + "%.\n" + getResources().getString(R.string.life_time_tip);
        } else {
            tip = getResources().getString(R.string.monthly_tip);
        }
        mTvSchemaTip.setText(tip);
    }

    private void initCouponMsg() {
        // The original price is shown struck through beside the discounted one only when a coupon
        // is present.
        mTvPriceCoupon.setText("$" + lifeTimePrice);
        mTvPriceCoupon.getPaint().setAntiAlias(true);
        mTvPriceCoupon.getPaint().setFlags(coupon.equals("1") ? 0 : Paint.STRIKE_THRU_TEXT_FLAG);
        // INVISIBLE rather than GONE keeps the space so the layout does not shift between the two
        // cases.
        mTvPriceCoupon.setVisibility(coupon.equals("1") ? View.INVISIBLE : View.VISIBLE);
        // The discount is a percentage of the lifetime price: with 18.99 and a discount of 20,
        // this is 18.99 - 0.1899 × 20 = 15.192, which DecimalUtil then formats to two decimals.
        double price1 = lifeTimePrice - (lifeTimePrice / 100) * couponDiscount;
        double price = DecimalUtil.formatNumber(price1, 2, true);
        // Without a coupon the lifetime card shows the original "$18.99" and the computed price is
        // ignored.
        String priceStr = coupon.equals("1") ? "$" + lifeTimePrice : "$" + price;
        mTvLifeTimePrice.setText(priceStr);
    }

    /**
     * Returns a JSON object text holding the current productId under "p" and a fixed value under
     * "s", or an empty string if building the object throws.
     */
    private String getProduct() {
        JSONObject object = new JSONObject();
        String result = "";
        try {
            object.put("p", productId);
            object.put("s", "300866841");
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Event(value = R.id.btn_buy_now)
    private void buyNow(View view) {
        String product = getProduct();
        IntentHelper.purchaseDirectly(this, getResources().getString(R.string.purchase_url), product, coupon, "");
        // The trace name depends on which product is selected when the button is tapped; a second,
        // generic buy_now trace is always logged after it.
        String getDayEx = productId.equals("744462") ? "lifetime_1_click_upgrade" : "1month_click_upgrade";
        DataTrace.dataTrace(this, DataTrace.getAppendDataTrace("buy_", getDayEx), null);
        DataTrace.dataTrace(this, DataTrace.getAppendDataTrace("buy_", "buy_now"), null);
    }

    @Override
    protected void onInitPresenters() {

    }

    /**
     * These overrides answer the flags that BaseLinkActivity asks for: this screen is the price
     * schema, uses immersion, and is not the home screen.
     */
    @Override
    protected boolean isPriceSchema() {
        return true;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    /**
     * Opens the help center with the full URL that the application builds from the help-url
     * resource, titled with the help-center string.
     */
    @Event(value = R.id.tv_helper_center)
    private void toHelp(View view) {
        IntentHelper.toHelpCenter(this, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                getResources().getString(R.string.me_help_center));
    }


    @Override
    protected boolean hasRegistor() {
        return true;
    }

}
