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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.LabelsView;
import com.belritra.sixbuses.dialog.library.LibraryDownloadFeedbackDialog;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.pop.SearchYoutubeFilterPopWindow;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.user.adapter.SelectQualityAdapter;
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
 * The choices made in the app's popups and dialogs reach their listeners, within the pro limits,
 * and the download feedback form reaches the backend. Runs in the manifest's LinkApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class PopsDialogsTest {

    @Test
    public void qualityChoiceReachesTheListener() {
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "DEFAULT_QUALITY", "720p");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectQualityFragmentDialog dialog = new SelectQualityFragmentDialog();
        final List<String> picked = new ArrayList<>();
        dialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
            @Override
            public void OnQualityAndType(String quality, String type) {
                picked.add(quality);
                picked.add(type);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "selectQuality");
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.getDialog().findViewById(R.id.recycler_view);
        SelectQualityAdapter adapter = (SelectQualityAdapter) list.getAdapter();
        // The stored default is the marked row.
        assertTrue(adapter.getData().get(SelectQualityFragmentDialog.getIndex(adapter.getData(), "720p")).isSelected());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("192k", "MP3"), picked);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void severalDownloadsAtOnceStayLockedForNonProUsers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDownloadTaskDialog dialog = new SelectDownloadTaskDialog(activity);
        final List<Boolean> reported = new ArrayList<>();
        dialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean isMultithreading, boolean needPro) {
                reported.add(isMultithreading);
                reported.add(needPro);
            }
        });
        dialog.show();

        dialog.findViewById(R.id.tv_task_multi).performClick();

        assertEquals(Arrays.asList(false, true), reported);
        assertFalse("1".equals(SharedPreferencesUtils.getKey(activity, "IS_MULTITHREADING")));
    }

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

    /**
     * Submits the form and lets the answer of the backend stand-in (127.0.0.1:18480) come back.
     */
    private static LibraryDownloadFeedbackDialog submitFeedback(String email, Exception exception, String detail) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LibraryDownloadFeedbackDialog dialog = new LibraryDownloadFeedbackDialog(activity);
        dialog.showFeedback(exception, "https://media.example/v/1", "20001");
        ((EditText) dialog.findViewById(R.id.edit_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.edit_detail)).setText(detail);
        BackendServer backend = null;
        try {
            backend = BackendServer.start(18480);
        } catch (IllegalStateException alreadyRunning) {
            // A backend stand-in already listens there; the form goes to it.
        }
        try {
            dialog.findViewById(R.id.tv_submit).performClick();
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            if (backend != null) {
                backend.stop();
            }
        }
        return dialog;
    }

    @Test
    public void feedbackFormIsSentToTheBackendAndClosesTheDialog() throws InterruptedException {
        LibraryDownloadFeedbackDialog dialog = submitFeedback("user@mail.example", new IllegalStateException("parse failed"), "");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_sent), toastText());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackRejectedByTheBackendKeepsTheFormOpen() throws InterruptedException {
        LibraryDownloadFeedbackDialog dialog = submitFeedback("user@mail.example", null, " ");

        assertEquals("Please describe the problem.", toastText());
        assertTrue(dialog.isShowing());
    }

    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return ((android.widget.TextView) toast.getView()).getText().toString();
    }
}
