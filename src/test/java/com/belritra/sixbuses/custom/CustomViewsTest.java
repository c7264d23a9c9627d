package com.belritra.sixbuses.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.sixbuses.custom.flow.FlowLayout;
import com.belritra.sixbuses.custom.flow.TagAdapter;
import com.belritra.sixbuses.custom.flow.TagFlowLayout;
import com.belritra.sixbuses.custom.index.IndexBar;
import com.belritra.sixbuses.custom.slpash.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void indexBarReportsEachNewLetterUnderTheFinger() {
        IndexBar bar = new IndexBar(context);
        bar.setIndexsList(Arrays.asList("#", "A", "B", "C"));
        final List<String> reported = new ArrayList<>();
        bar.setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String index) {
                reported.add(index);
            }
        });
        bar.layout(0, 0, 20, 400);
        touch(bar, MotionEvent.ACTION_DOWN, 250);
        touch(bar, MotionEvent.ACTION_MOVE, 290);
        touch(bar, MotionEvent.ACTION_MOVE, 399);
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        touch(bar, MotionEvent.ACTION_UP, 900);
        assertEquals(Arrays.asList("B", "C"), reported);
    }

    @Test
    public void tagTapReportsItsPositionAndNotifyRebuildsTags() {
        final List<String> data = new ArrayList<>(Arrays.asList("one", "two", "three"));
        TagAdapter<String> adapter = new TagAdapter<String>(data) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tag = new TextView(parent.getContext());
                tag.setText(s);
                return tag;
            }
        };
        TagFlowLayout layout = new TagFlowLayout(context);
        layout.setAdapter(adapter);
        final List<Integer> clicked = new ArrayList<>();
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                clicked.add(position);
            }
        });
        layout.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicked);

        data.add("four");
        adapter.notifyDataChanged();
        assertEquals(4, layout.getChildCount());
        assertEquals("four", ((TextView) layout.getChildAt(3)).getText().toString());
    }

    @Test
    public void splashTapsThroughPagesAndReportsTheLast() {
        SplashView splash = new SplashView(context);
        final int[] last = {0};
        splash.setListener(new SplashView.SplashListener() {
            @Override
            public void onLastSplash() {
                last[0]++;
            }
        });
        splash.setRes(new int[]{android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_edit,
                android.R.drawable.ic_menu_delete}, false);
        splash.performClick();
        splash.performClick();
        assertEquals(0, last[0]);
        splash.performClick();
        assertEquals(1, last[0]);
    }

    @Test
    public void labelTapTogglesSelectionAndReportsIt() {
        LabelsView labels = new LabelsView(context);
        labels.setLabels(Arrays.asList("Today", "This week"), new LabelsView.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
        final List<String> changes = new ArrayList<>();
        labels.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                changes.add(data + ":" + isSelect + ":" + position);
            }
        });
        labels.setSelects(new int[]{0});
        labels.getChildAt(1).performClick();
        assertEquals(Arrays.<Object>asList("Today", "This week"), labels.getSelectLabels());
        labels.getChildAt(0).performClick();
        assertEquals(Arrays.asList("This week:true:1", "Today:false:0"), changes);
        assertEquals(Arrays.<Object>asList("This week"), labels.getSelectLabels());
    }

    public static class LandingActivity extends Activity implements ParabolaView.ParabolaStateListener {
        int landed;

        @Override
        public void onParabolaEnd() {
            landed++;
        }
    }

    @Test
    public void parabolaFlightTellsTheActivityWhenItLands() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ParabolaView from = new ParabolaView(activity);
        View target = new View(activity);
        root.addView(from, new FrameLayout.LayoutParams(20, 20));
        root.addView(target, new FrameLayout.LayoutParams(20, 20));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int layers = decor.getChildCount();

        from.startParabola2(activity, from.createAnimLayout(activity), target, 300, android.R.drawable.ic_menu_add);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.landed);

        // A flight ended early does not count as landed; both layers are gone.
        from.startParabola2(activity, from.createAnimLayout(activity), target, 300, android.R.drawable.ic_menu_add);
        from.removeAllParabola();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.landed);
        assertEquals(layers, decor.getChildCount());
    }
}
