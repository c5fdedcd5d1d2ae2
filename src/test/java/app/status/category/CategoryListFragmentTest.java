/*
 * Robolectric tests, built on StatusScreens, cover the category list. It loads the document
 * registered with doc, sorts flagged categories first, and caches the JSON and its load time in
 * preferences under language-prefixed keys. It searches by English or local title, offers a retry
 * row after a missing or broken document, and opens a category in the status viewer. A separate
 * test runs the sort task directly.
 */
package app.status.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.status.fetch.StatusViewerFragment;
import app.status.tabs.StatusScreens;
import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.utilities.firestore.CategoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest extends StatusScreens {
    /**
     * Sad is the only entry with t true and is expected first with a badge; only Love carries an l
     * value, which the "pyar" search matches.
     */
    static final String CATEGORIES = "{'data':[{'v':'Love','l':'Pyar','t':false,'i':'love'},"
            + "{'v':'Sad','t':true,'i':'sad'},{'v':'Attitude','t':false,'i':'att'}]}";

    @Test
    public void loadsSortsCachesSearchesAndOpensCategory() throws Exception {
        doc("en-status/categories", CATEGORIES);
        CategoryListFragment page = page(open(R.string.txt_english_status), 0, CategoryListFragment.class);
        RecyclerView list = list(page);
        // Sad comes first as the flagged entry, then Attitude before Love by title.
        assertEquals(Arrays.asList("Sad", "Attitude", "Love"), texts(list));
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.categoryBadge).getVisibility());
        // The loaded JSON and a positive load time are stored under en-prefixed keys.
        assertTrue(prefs().getString("enCategoryData", "").contains("Pyar"));
        assertTrue(prefs().getLong("enCategoryTime", 0) > 0);

        // A search on the local title finds Love and shows its local text; "sad" matches the
        // English title, and Sad has no local text, so that view is gone.
        search("pyar");
        assertEquals(Arrays.asList("Love"), texts(list));
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.categoryTextLocal).getVisibility());
        search("sad");
        assertEquals(Arrays.asList("Sad"), texts(list));
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.categoryTextLocal).getVisibility());
        // The filter's worker step leaves the shown list to publishResults on the UI thread.
        List<CategoryData> shown = page.adapter.filteredCategories;
        new CategoryFilter(page.adapter).performFiltering("love");
        assertSame(shown, page.adapter.filteredCategories);
        // A one-space search brings back the full list, so row 1 is Attitude, whose id att and
        // name the viewer receives.
        search(" ");
        item(list, 1).findViewById(R.id.categoryBackground).performClick();
        Wait.until(() -> top() instanceof StatusViewerFragment);
        assertEquals("att", top().getArguments().getString("categoryId"));
        assertEquals("Attitude", top().getArguments().getString("categoryName"));
    }

    @Test
    public void usesCacheUnderADayOldElseReadsFirestore() throws Exception {
        // 86,000,000 ms is just under one day (86,400,000 ms), so the cached Old list is shown
        // without reading any document.
        String cached = "[{'v':'Old','t':false,'i':'old'}]".replace('\'', '"');
        prefs().edit().putString("hiCategoryData", cached)
                .putLong("hiCategoryTime", System.currentTimeMillis() - 86000_000L).commit();
        assertEquals(Arrays.asList("Old"), texts(list(page(open(R.string.txt_hindi_status), 0, CategoryListFragment.class))));
        close();

        // 87,000,000 ms is over one day, so the hi document is read and replaces the cache.
        prefs().edit().putLong("hiCategoryTime", System.currentTimeMillis() - 87000_000L).commit();
        doc("hi-status/categories", CATEGORIES);
        assertEquals(Arrays.asList("Sad", "Attitude", "Love"), texts(list(page(open(R.string.txt_hindi_status), 0, CategoryListFragment.class))));
    }

    @Test
    public void missingOrBrokenDocumentShowsOneRetryRowThatLoadsAgain() throws Exception {
        CategoryListFragment page = page(open(R.string.txt_english_status), 0, CategoryListFragment.class);
        // First a truncated document, then the valid one; each round starts from the single Try
        // again row, and its button must install a new adapter.
        for (String json : new String[]{"{'data':[", CATEGORIES}) {
            assertEquals(Arrays.asList("Try again"), texts(list(page)));
            doc("en-status/categories", json);
            CategoryAdapter before = page.adapter;
            item(list(page), 0).findViewById(R.id.emptyButton).performClick();
            Wait.until(() -> page.adapter != before && list(page).getAdapter() == page.adapter);
        }
        // After the valid round, the list holds all 3 categories.
        assertEquals(3, list(page).getAdapter().getItemCount());
    }

    @Test
    public void sortPutsFlaggedFirstAndTheRestByTitle() {
        List<CategoryData> categories = new ArrayList<>();
        // A trailing + sets the flag, so with d, B+, a and C+ the flagged B and C come first in
        // either order, followed by a then d by title.
        for (String s : new String[]{"d", "B+", "a", "C+"}) {
            CategoryData c = new CategoryData();
            c.v = s.substring(0, 1);
            c.t = s.endsWith("+");
            categories.add(c);
        }
        CategorySortTask task = new CategorySortTask(categories, null);
        task.doInBackground();
        String order = "";
        for (CategoryData c : task.categories) order += c.v;
        assertTrue(order, order.matches("(BC|CB)ad"));
    }
}
