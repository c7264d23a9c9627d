package com.belritra.sixbuses.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belritra.sixbuses.view.buy.PriceSchemaActivity;
import com.belritra.sixbuses.view.buy.PurchaseActivity;
import com.belritra.sixbuses.view.search.online.SearchBatchActivity;
import com.belritra.sixbuses.view.user.ChangePasswordActivity;
import com.belritra.sixbuses.view.user.HelpCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The extras, request codes and flags the router hands to the screens that read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void priceAndPurchaseCarryTheCoupon() throws Exception {
        IntentHelper.toPriceSchema(activity, "http://127.0.0.1/web/buy", "SHARING", "20", 2);
        Intent price = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceSchemaActivity.class.getName(), price.getComponent().getClassName());
        assertEquals("SHARING", price.getStringExtra("EXTRA_PARAMS"));
        assertEquals(20, price.getIntExtra("EXTRA_COUPON_DISCOUNT", -1));
        IntentHelper.toPriceSchema(activity, "http://127.0.0.1/web/buy", "", "", 1);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("EXTRA_COUPON_DISCOUNT", -1));

        IntentHelper.purchaseDirectly(activity, "http://127.0.0.1/web/checkout", "{\"p\":\"744462\"}", "SHARING", "");
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/checkout", purchase.getStringExtra("EXTRA_URL"));
        JSONObject params = new JSONObject(purchase.getStringExtra("EXTRA_PARAMS"));
        assertEquals("744462", params.getString("p"));
        assertEquals("SHARING", params.getString("coupon"));
        // "1" is the price page's no-coupon marker.
        IntentHelper.purchaseDirectly(activity, "http://127.0.0.1/web/checkout", "{\"p\":\"744462\"}", "1", "");
        assertFalse(new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_PARAMS")).has("coupon"));
    }

    @Test
    public void screensThatAnswerAreStartedForResult() {
        IntentHelper.toSearchBatch(activity, "https://example.com/list", "1");
        ShadowActivity.IntentForResult batch = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchBatchActivity.class.getName(), batch.intent.getComponent().getClassName());
        assertEquals(1000, batch.requestCode);
        assertEquals("https://example.com/list", batch.intent.getStringExtra("EXTRA_URL"));
        assertEquals("1", batch.intent.getStringExtra("EXTRA_TYPE"));

        IntentHelper.toChangePassword(activity, 2, 10002);
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        assertEquals(10002, password.requestCode);
        assertEquals(2, password.intent.getIntExtra("EXTRA_TYPE", -1));
        assertEquals(10002, password.intent.getIntExtra("EXTRA_FLAG", -1));
    }

    @Test
    public void helpFromAViewContextOpensANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        IntentHelper.toHelpCenter(app, "http://127.0.0.1/web/help", "Help Center");
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
        assertNotEquals(0, help.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("http://127.0.0.1/web/help", help.getStringExtra("EXTRA_URL"));
        assertEquals("Help Center", help.getStringExtra("EXTRA_TITLE"));

        IntentHelper.toHelpCenter(activity, "http://127.0.0.1/web/help", "Help Center");
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
