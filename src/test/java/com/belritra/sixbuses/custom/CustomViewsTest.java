package com.belritra.sixbuses.custom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.custom.index.IndexBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
