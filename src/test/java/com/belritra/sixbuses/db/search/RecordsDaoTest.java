package com.belritra.sixbuses.db.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belritra.sixbuses.entity.RecordBean;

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
public class RecordsDaoTest {

    private static List<String> words(List<RecordBean> records) {
        List<String> words = new ArrayList<>();
        for (RecordBean record : records) {
            words.add(record.getKeyWord());
        }
        return words;
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsAndKindsStayApart() {
        RecordsDao search = RecordsDao.getInstance(RuntimeEnvironment.getApplication(), "search");
        RecordsDao sites = RecordsDao.getInstance(RuntimeEnvironment.getApplication(), "site");
        final List<String> changes = new ArrayList<>();
        sites.setNotifyDataChanged(new RecordsDao.NotifyDataChanged() {
            @Override
            public void notifyDataChanged(String table) {
                changes.add(table);
            }
        });

        search.addRecords("cats", "", "", "search");
        search.addRecords("dogs", "", "", "search");
        search.addRecords("cats", "", "", "search");
        sites.addRecords("Vimeo", "https://vimeo.com", "", "site");

        assertEquals(Arrays.asList("cats", "dogs"), words(search.getRecordsList("search")));
        assertEquals(Arrays.asList("cats"), words(search.getRecordsByNumber("search", 1)));
        assertEquals("https://vimeo.com", sites.getRecordsByNumber("site", 10).get(0).getUrl());

        sites.deleteUsernameAllRecords("site");
        assertTrue(sites.getRecordsList("site").isEmpty());
        assertEquals(2, search.getRecordsList("search").size());
        assertEquals(Arrays.asList("site", "site"), changes);
    }

    @Test
    public void batchSelectionIsOneRecordThatIsReplaced() {
        RecordsDao dao = RecordsDao.getInstance(RuntimeEnvironment.getApplication(), "batch_download_record");
        dao.addOrRecords("batch_download_record", "[{\"url\":\"a\"}]", "batch_download_record");
        dao.addOrRecords("batch_download_record", "", "batch_download_record");

        List<RecordBean> records = dao.getRecordsList("batch_download_record");
        assertEquals(1, records.size());
        assertEquals("", records.get(0).getUrl());
    }
}
