/*
 * Tests that each use a plain Robolectric activity; popups hang from a view added to its content
 * frame and are read back as the application shadow's latest popup window. Each test drives one
 * widget by clicking ids from its layout, then checks what reached a listener, what the dialog
 * kept, or whether it is still shown. The feedback test starts a local BackendServer and polls the
 * main looper until a toast appears.
 */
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

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.LabelsView;
import com.belritra.sixbuses.dialog.library.LibraryDownloadFeedbackDialog;
import com.belritra.sixbuses.entity.MoreSiteEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.pop.SearchFilterPop;
import com.belritra.sixbuses.pop.SearchYoutubeFilterPopWindow;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
 * The YouTube filter popups' choices reach their listener, the download dialogs keep the choice they show,
 * a bottom sheet keeps its peek height, and a download feedback form the backend refuses stays open. Runs in
 * the manifest's LinkApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class PopsDialogsTest {

    /**
     * Builds a FitBean through Gson from hand-written JSON: text becomes label.simpleText and
     * params the search endpoint's params. Both are pasted in unescaped, so they must not contain
     * quotes.
     */
    private static SearchResults.FitBean fit(String text, String params) {
        String json = "{\"status\":\"\",\"label\":{\"simpleText\":\"" + text + "\"},"
                + "\"navigationEndpoint\":{\"searchEndpoint\":{\"params\":\"" + params + "\"}}}";
        return new Gson().fromJson(json, SearchResults.FitBean.class);
    }

    /** A view on the activity's screen for a popup to hang from. */
    private static View anchor(Activity activity) {
        // The anchor gets a fixed 100 by 40 size in the content frame so the popup has a laid-out
        // view to hang from.
        View anchor = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor, 100, 40);
        return anchor;
    }

    @Test
    public void youtubeFilterLabelReachesListenerAndClosesThePopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = anchor(activity);
        SearchYoutubeFilterPopWindow window = new SearchYoutubeFilterPopWindow(activity, anchor);
        // The assert below expects child 0 of label_feature to carry the second label's params, so
        // labels do not land in that view in list order.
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
        // Idling runs posted work so the popup exists before getLatestPopupWindow reads it.
        ShadowLooper.idleMainLooper();
        PopupWindow filterPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LabelsView features = filterPop.getContentView().findViewById(R.id.label_feature);

        features.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // The listener gets the label's params and true for a newly selected label, and the popup
        // is closed afterwards.
        assertEquals(Arrays.<Object>asList("EgIgAQ==", true), picked);
        assertFalse(filterPop.isShowing());
    }

    @Test
    public void youtubeSourceOffersDurationAndDateFilters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = anchor(activity);
        SearchFilterPop pop = new SearchFilterPop(activity, anchor);
        final List<Object> picked = new ArrayList<>();
        pop.setListener((position, data) -> picked.add(data));
        // rb_one is clicked between two showPop calls, and the second showing is checked for
        // menu_card2, so the choice made in the first showing carries over.
        pop.showPop();
        pop.getContentView().findViewById(R.id.rb_one).performClick();
        pop.showPop();
        ShadowLooper.idleMainLooper();

        assertTrue(pop.getContentView().findViewById(R.id.menu_card2).isShown());
        pop.getContentView().findViewById(R.id.rb_duration_two).performClick();
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        // Only the listener's last data is checked: the youtube_search_url string with the
        // duration button's sp parameter appended.
        assertEquals(activity.getString(R.string.youtube_search_url) + "&sp=EgIYAQ==", picked.get(picked.size() - 1));
    }

    @Test
    public void downloadDialogsKeepTheChoiceTheyShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // batch: a video quality chosen earlier becomes music on an audio-only site
        BatchDownloadDialog batch = new BatchDownloadDialog(activity);
        batch.initBatchDialog();
        batch.initRv(new ArrayList<SearchResultEntity>());
        batch.findViewById(R.id.rb_five).performClick();
        batch.showBatchDownload("1 task", "https://soundcloud.com/artist/song", new ArrayList<SearchResultEntity>());
        assertEquals("music", batch.getType());

        // single, from a search result alone: its subtitles open in a list
        SingleDownloadDialog single = new SingleDownloadDialog(activity);
        SearchResultEntity entity = new SearchResultEntity("Clip", "", "https://www.youtube.com/watch?v=1", "");
        // The JSON gives one 360p video and one subtitle track, so ll_subtitle has an entry to
        // list.
        entity.setDownloadData(new Gson().fromJson("{\"data\":{\"info\":{},\"videos\":[{\"formatNote\":\"360p\"}],"
                + "\"subtitles\":[{\"showname\":\"English\",\"url\":\"https://sub.example/en.vtt\"}]}}", OriginDownloadData.class));
        single.loadData(entity, "/sdcard/Download/", true);
        ShadowLooper.idleMainLooper();
        single.findViewById(R.id.ll_subtitle).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow subtitles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(subtitles.isShowing());
    }

    @Test
    public void bottomSheetKeepsThePeekHeightSetBeforeItShows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchSiteFragmentDialog sheet = new SearchSiteFragmentDialog(new ArrayList<MoreSiteEntity.SitesBean>());
        // The peek height is set before show and read back after it from the behaviour of the
        // sheet's design_bottom_sheet view.
        sheet.setPeekHeight(300);
        sheet.show(activity.getSupportFragmentManager(), "sites");
        ShadowLooper.idleMainLooper();
        View bottom = sheet.getDialog().findViewById(R.id.design_bottom_sheet);
        assertEquals(300, BottomSheetBehavior.from(bottom).getPeekHeight());
    }

    /** The form is sent to the backend stand-in (127.0.0.1:18480), which refuses a blank description. */
    @Test
    public void feedbackRejectedByTheBackendKeepsTheFormOpen() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LibraryDownloadFeedbackDialog dialog = new LibraryDownloadFeedbackDialog(activity);
        dialog.showFeedback(null, "https://media.example/v/1", "20001");
        ((EditText) dialog.findViewById(R.id.edit_email)).setText("user@mail.example");
        ((EditText) dialog.findViewById(R.id.edit_detail)).setText(" ");
        // The server starts only after the fields are filled, and finally stops it even if the
        // wait throws.
        BackendServer backend = BackendServer.start(18480);
        try {
            dialog.findViewById(R.id.tv_submit).performClick();
            // Polls at most 100 times with 50 ms sleeps, about five seconds, idling the main
            // looper each round so a toast posted after the reply can show; the loop stops at the
            // first toast.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            backend.stop();
        }

        // If no toast appeared in time, getLatestToast returns null and this line throws instead
        // of failing with a message.
        assertEquals("Please describe the problem.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
