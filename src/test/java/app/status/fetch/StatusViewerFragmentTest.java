/*
 * Checks the category viewer from document to screen: it titles the activity, lists every status,
 * marks those already in the database, gives each card a background and narrows the list by
 * search. A load begun before the user leaves still shows on return. A missing or malformed
 * document yields one "Try again" row whose button reloads. StatusLoader, run directly, picks
 * gradients and saved flags per language.
 */
package app.status.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.storage.StatusDatabase;
import app.status.tabs.StatusScreens;
import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.utilities.firestore.StatusData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The statuses of a category. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewerFragmentTest extends StatusScreens {

    /**
     * Sorts in place and returns the same list, so comparisons ignore the order in which the cards
     * are shown.
     */
    static List<String> sorted(List<String> texts) {
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void showsStatusesWithGradientsSavedMarksAndSearch() throws Exception {
        doc("en-status/love", "{'data':[{'i':'1','v':'Hello love'},{'i':'2','v':'Good bye'},{'i':'3','v':'Love wins'}]}");
        // Only id 2 is saved beforehand, so exactly one card, "Good bye", must show the saved
        // mark.
        new StatusDatabase(RuntimeEnvironment.getApplication()).insertEnglish("2", "Good bye");
        StatusViewerFragment viewer = openLove();
        RecyclerView list = list(viewer);
        assertEquals("Love", activity.getTitle());
        assertEquals(Arrays.asList("Good bye", "Hello love", "Love wins"), sorted(texts(list)));
        for (int i = 0; i < 3; i++) {
            View card = item(list, i);
            boolean saved = card.findViewById(R.id.statusSaved).getVisibility() == View.VISIBLE;
            assertEquals(saved, ((android.widget.TextView) card.findViewById(R.id.statusText)).getText().equals("Good bye"));
            assertTrue(card.findViewById(R.id.statusBackground).getBackground() != null);
        }
        // Upper case "LOVE" still matches "Hello love" and "Love wins" but not "Good bye", so
        // matching ignores case.
        search("LOVE");
        assertEquals(Arrays.asList("Hello love", "Love wins"), sorted(texts(list)));
        // The filter's worker step leaves the shown list to publishResults on the UI thread.
        List<StatusData> shown = viewer.adapter.statuses;
        new StatusViewerFilter(viewer.adapter).performFiltering("bye");
        assertSame(shown, viewer.adapter.statuses);
    }

    @Test
    public void loadingWhenTheUserLeavesStillShowsOnReturn() throws Exception {
        doc("en-status/love", "{'data':[{'i':'1','v':'Back'}]}");
        StatusViewerFragment viewer = tapLove(true);
        // Leaving only after the fetch has started keeps the load in flight while the fragment is
        // away.
        Wait.until(() -> viewer.fetchTask != null);
        leaveAndReturn();
        Wait.until(() -> viewer.adapter != null);
        assertEquals(Arrays.asList("Back"), texts(list(viewer)));
    }

    @Test
    public void missingOrBrokenDocumentShowsRetryRowThatLoadsAgain() throws Exception {
        StatusViewerFragment viewer = openLove();
        RecyclerView list = list(viewer);
        assertEquals(Arrays.asList("Try again"), texts(list));
        // First a truncated document, then a valid one. Each click must install a new adapter on
        // the list, so waiting on adapter identity proves a reload ran even when it ends in the
        // retry row again.
        for (String json : new String[]{"{'data':[", "{'data':[{'i':'1','v':'Back'}]}"}) {
            doc("en-status/love", json);
            StatusViewerAdapter before = viewer.adapter;
            item(list, 0).findViewById(R.id.emptyButton).performClick();
            Wait.until(() -> viewer.adapter != before && list.getAdapter() == viewer.adapter);
        }
        assertEquals(Arrays.asList("Back"), texts(list));
    }

    @Test
    public void loaderMarksSavedPerLanguageAndNoTwoNeighboursShareAGradient() {
        // Id 7 exists only in the Hindi table, so only the Hindi pass may flag it as saved.
        new StatusDatabase(RuntimeEnvironment.getApplication()).insertHindi("7", "x");
        for (String source : new String[]{"statusEnglish", "statusHindi"}) {
            List<StatusData> statuses = new ArrayList<>();
            for (int i = 0; i < 60; i++) statuses.add(new StatusData(String.valueOf(i), "s" + i));
            StatusLoader loader = new StatusLoader(RuntimeEnvironment.getApplication(), source, "actionFetch", statuses, null);
            // Runs the worker step on the test thread, so the results can be read straight from
            // the loader.
            loader.doInBackground();
            for (int i = 0; i < 60; i++) {
                StatusData s = loader.statuses.get(i);
                assertTrue(loader.gradientIds.contains(s.getB()));
                // Across 60 statuses, each gradient must come from gradientIds and no two
                // neighbours may share one.
                if (i > 0) assertNotEquals(loader.statuses.get(i - 1).getB(), s.getB());
                assertEquals(source.equals("statusHindi") && s.getI().equals("7"), s.getS());
            }
        }
    }
}
