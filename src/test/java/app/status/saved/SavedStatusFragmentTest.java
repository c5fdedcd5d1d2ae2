/*
 * Tests the Saved tab of the English status screen against a real StatusDatabase. Two statuses are
 * inserted, the tab is opened through the home screen, and the list is checked for order, search
 * filtering, deletion through each card's popup menu, and updates from events posted on the
 * EventBus.
 */
package app.status.saved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import app.data.storage.StatusDatabase;
import app.events.StatusDeletedEvent;
import app.events.StatusSavedEvent;
import app.status.tabs.StatusScreens;
import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;

import milelio.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The saved statuses. */
@RunWith(RobolectricTestRunner.class)
public class SavedStatusFragmentTest extends StatusScreens {
    /**
     * JUnit builds one instance per test, so this is a new database helper for each test. The rows
     * inserted through it are what the Saved tab loads.
     */
    final StatusDatabase db = new StatusDatabase(RuntimeEnvironment.getApplication());

    RecyclerView openSaved() {
        db.insertEnglish("a", "First saved");
        // Lets the main looper run between the two inserts. Status b goes in last, and the tests
        // expect it at the top of the list.
        idle();
        db.insertEnglish("b", "Second saved");
        return list(page(open(R.string.txt_english_status), 2, SavedStatusFragment.class));
    }

    @Test
    public void listsNewestFirstSearchesAndDeletes() {
        RecyclerView list = openSaved();
        assertEquals(Arrays.asList("Second saved", "First saved"), texts(list));
        search("FIRST");
        assertEquals(Arrays.asList("First saved"), texts(list));
        // Clears the filter so that position 0 is "Second saved" again. Deleting it must remove
        // both the row and the database entry for b.
        search("");
        pick(list, 0, "Delete");
        assertEquals(Arrays.asList("First saved"), texts(list));
        assertFalse(db.hasEnglish("b"));
        pick(list, 0, "Delete");
        // With no saved statuses left, texts() falls back to the empty message button, so its
        // label is the only row.
        assertEquals(Arrays.asList("How it works"), texts(list));
    }

    @Test
    public void followsSavesAndDeletesOfOtherScreensOnly() {
        RecyclerView list = openSaved();
        // The delete sent from the "sourceSaved" source leaves "First saved" listed, while the
        // viewer's delete of b removes "Second saved". The save from the popular source then adds
        // c on top.
        EventBus.getDefault().post(new StatusDeletedEvent("sourceSaved", "a"));
        EventBus.getDefault().post(new StatusDeletedEvent("sourceViewer", "b"));
        StatusData status = new StatusData("c", "From popular");
        status.setB(R.drawable.bg_asset_gradient_sky);
        status.setS(true);
        EventBus.getDefault().post(new StatusSavedEvent("sourcePopular", status));
        idle();
        assertEquals(Arrays.asList("From popular", "First saved"), texts(list));
    }
}
