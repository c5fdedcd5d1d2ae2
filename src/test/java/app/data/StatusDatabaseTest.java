/*
 * Checks the saved-status tables. A repeated insert and the delete of an absent id must not throw,
 * and an id containing a quote is stored and found as given. An id saved in the English table must
 * not appear in the Hindi one.
 */
package app.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.storage.StatusDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-status tables the status screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatusDatabaseTest {

    @Test
    public void repeatedSaveAndAbsentDeleteAreHarmlessAndIdsAreParameters() {
        StatusDatabase db = new StatusDatabase(RuntimeEnvironment.getApplication());
        db.insertEnglish("1", "a");
        db.insertEnglish("1", "b");
        db.deleteEnglish("2");
        db.insertHindi("it's", "c");
        assertTrue(db.hasEnglish("1") && db.hasHindi("it's") && !db.hasHindi("1"));
        db.deleteEnglish("1");
        assertFalse(db.hasEnglish("1"));
    }
}
