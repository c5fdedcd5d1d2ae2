/*
 * Tests the popular tab, page 1 of the status tabs, in both languages. It reads the current week's
 * document under en-status-popular or hi-status-popular and caches its name and data in
 * preferences under the enPopular or hiPopular keys. It reuses that cache when the name matches
 * the current week and reads again otherwise, and offers a retry row when the read fails. Saved
 * marks follow the database through StatusSavedEvent and StatusDeletedEvent from other screens,
 * while events from its own source are ignored. Hindi pages save and delete in the Hindi table
 * only.
 */
package app.status.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.storage.StatusDatabase;
import app.events.StatusDeletedEvent;
import app.events.StatusSavedEvent;
import app.status.saved.SavedStatusFragment;
import app.status.tabs.StatusScreens;
import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.utilities.firestore.StatusData;

import milelio.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

/** The popular statuses of the week. */
@RunWith(RobolectricTestRunner.class)
public class PopularStatusFragmentTest extends StatusScreens {
    /**
     * A one-status document with id p1, shared by the tests that need only one card.
     */
    static final String WEEK_DOC = "{'data':[{'i':'p1','v':'Popular one'}]}";
    final StatusDatabase db = new StatusDatabase(RuntimeEnvironment.getApplication());

    /** The week document: days 1-7 "-01", 8-14 "-08", 15-21 "-15", else "-22". */
    public static String week() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        // MONTH is zero-based, hence the +1. On day 14 of March the day fails day < 8 and passes
        // day < 15, giving "03-08"; day 22 or later gives "-22".
        return String.format("%02d-%02d", now.get(Calendar.MONTH) + 1, day < 8 ? 1 : day < 15 ? 8 : day < 22 ? 15 : 22);
    }

    static boolean marked(RecyclerView list, int i) {
        return item(list, i).findViewById(R.id.statusSaved).getVisibility() == View.VISIBLE;
    }

    @Test
    public void readsWeekDocumentCachesItSearchesAndFollowsDeleteInSavedTab() throws Exception {
        doc("en-status-popular/" + week(), "{'data':[{'i':'p1','v':'Popular one'},{'i':'p2','v':'Two'}]}");
        db.insertEnglish("p1", "Popular one");
        PopularStatusFragment popular = page(open(R.string.txt_english_status), 1, PopularStatusFragment.class);
        RecyclerView list = list(popular);
        // A successful read caches the week name and the raw data under the en-prefixed keys.
        assertEquals(week(), prefs().getString("enPopularName", null));
        assertTrue(prefs().getString("enPopularData", "").contains("Popular one"));
        search("popular");
        assertEquals(Arrays.asList("Popular one"), texts(list));
        // The saved mark from the pre-inserted p1 survives the search.
        assertTrue(marked(list, 0));
        // The filter's worker step leaves the shown list to publishResults on the UI thread.
        Object shown = popular.adapter.statuses;
        new StatusListFilter(popular.adapter).performFiltering("two");
        assertSame(shown, popular.adapter.statuses);

        SavedStatusFragment saved = page(tabs, 2, SavedStatusFragment.class);
        pick(list(saved), 0, "Delete");
        // Deleting in the saved tab reaches this list asynchronously, hence the wait.
        Wait.until(() -> !marked(list, 0));
        assertFalse(db.hasEnglish("p1"));
    }

    @Test
    public void cacheOfThisWeekNeedsNoReadOtherWeekReadsAndRetries() throws Exception {
        // No document is seeded, so the list can only come from this cache, stored under this
        // week's name.
        prefs().edit().putString("hiPopularName", week()).putString("hiPopularData", "[{\"i\":\"c\",\"v\":\"Cached\"}]").commit();
        assertEquals(Arrays.asList("Cached"), texts(list(page(open(R.string.txt_hindi_status), 1, PopularStatusFragment.class))));
        close();

        // Month 00 never equals week(), so the cache is stale and a read is forced, which fails
        // for lack of a document.
        prefs().edit().putString("hiPopularName", "00-01").commit();
        PopularStatusFragment popular = page(open(R.string.txt_hindi_status), 1, PopularStatusFragment.class);
        assertEquals(Arrays.asList("Try again"), texts(list(popular)));
        // A failed read keeps the stale name.
        assertEquals("00-01", prefs().getString("hiPopularName", null));
        doc("hi-status-popular/" + week(), WEEK_DOC);
        StatusListAdapter before = popular.adapter;
        item(list(popular), 0).findViewById(R.id.emptyButton).performClick();
        Wait.until(() -> popular.adapter != before);
        assertEquals(Arrays.asList("Popular one"), texts(list(popular)));
        assertEquals(week(), prefs().getString("hiPopularName", null));
    }

    @Test
    public void refreshesMarksOnlyForEventsOfOtherScreens() throws Exception {
        doc("en-status-popular/" + week(), WEEK_DOC);
        RecyclerView list = list(page(open(R.string.txt_english_status), 1, PopularStatusFragment.class));
        db.insertEnglish("p1", "Popular one");
        StatusData status = new StatusData("p1", "Popular one");
        status.setB(R.drawable.bg_asset_gradient_sky);
        status.setS(true);
        // An event from the popular screen itself is ignored; idle lets any handler run before the
        // mark is checked to be still off.
        EventBus.getDefault().post(new StatusSavedEvent("sourcePopular", status));
        idle();
        assertFalse(marked(list, 0));
        EventBus.getDefault().post(new StatusSavedEvent("sourceViewer", status));
        Wait.until(() -> marked(list, 0));
        // The row is deleted before the events are posted, so a refresh from the saved tab's event
        // reads it as unsaved.
        db.deleteEnglish("p1");
        EventBus.getDefault().post(new StatusDeletedEvent("sourcePopular", "p1"));
        idle();
        assertTrue(marked(list, 0));
        EventBus.getDefault().post(new StatusDeletedEvent("sourceSaved", "p1"));
        Wait.until(() -> !marked(list, 0));
    }

    @Test
    public void hindiPopupSavesAndDeletesInHindiTableAndSavedTabFollows() throws Exception {
        doc("hi-status-popular/" + week(), WEEK_DOC);
        PopularStatusFragment popular = page(open(R.string.txt_hindi_status), 1, PopularStatusFragment.class);
        SavedStatusFragment saved = child(SavedStatusFragment.class);
        Wait.until(() -> saved.adapter != null);
        pick(list(popular), 0, "Save");
        // A Hindi page saves to the Hindi table only, and the mark and the saved tab follow.
        assertTrue(db.hasHindi("p1") && !db.hasEnglish("p1") && marked(list(popular), 0));
        assertEquals("p1", saved.adapter.statuses.get(0).getI());
        pick(list(popular), 0, "Delete");
        assertFalse(db.hasHindi("p1") || marked(list(popular), 0));
        assertTrue(saved.adapter.statuses.isEmpty());
    }
}
