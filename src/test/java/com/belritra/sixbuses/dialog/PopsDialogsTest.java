package com.belritra.sixbuses.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.LabelsView;
import com.belritra.sixbuses.dialog.library.LibraryDownloadFeedbackDialog;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.pop.SearchYoutubeFilterPopWindow;
import com.google.gson.Gson;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The YouTube filter popup's choice reaches its listener, and a download feedback form the backend refuses
 * stays open. Runs in the manifest's LinkApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class PopsDialogsTest {

    private static SearchResults.FitBean fit(String text, String params) {
        String json = "{\"status\":\"\",\"label\":{\"simpleText\":\"" + text + "\"},"
                + "\"navigationEndpoint\":{\"searchEndpoint\":{\"params\":\"" + params + "\"}}}";
        return new Gson().fromJson(json, SearchResults.FitBean.class);
    }

    @Test
    public void youtubeFilterLabelReachesListenerAndClosesThePopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor, 100, 40);
        SearchYoutubeFilterPopWindow window = new SearchYoutubeFilterPopWindow(activity, anchor);
        window.setFitLabelPopDate(Arrays.asList(fit("Today", "EgIIAg=="), fit("HD", "EgIgAQ==")));
        final List<Object> picked = new ArrayList<>();
        window.setOnSearchFilterLabelListener(new SearchYoutubeFilterPopWindow.OnSearchFilterLabelListener() {
            @Override
            public void onSearchFilterLabel(String params, boolean isSelected) {
                picked.add(params);
                picked.add(isSelected);
            }
        });
        window.show();
        ShadowLooper.idleMainLooper();
        PopupWindow filterPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LabelsView features = filterPop.getContentView().findViewById(R.id.label_feature);

        features.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.<Object>asList("EgIgAQ==", true), picked);
        assertFalse(filterPop.isShowing());
    }

    /** The form is sent to the backend stand-in (127.0.0.1:18480), which refuses a blank description. */
    @Test
    public void feedbackRejectedByTheBackendKeepsTheFormOpen() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LibraryDownloadFeedbackDialog dialog = new LibraryDownloadFeedbackDialog(activity);
        dialog.showFeedback(null, "https://media.example/v/1", "20001");
        ((EditText) dialog.findViewById(R.id.edit_email)).setText("user@mail.example");
        ((EditText) dialog.findViewById(R.id.edit_detail)).setText(" ");
        BackendServer backend = BackendServer.start(18480);
        try {
            dialog.findViewById(R.id.tv_submit).performClick();
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            backend.stop();
        }

        assertEquals("Please describe the problem.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
