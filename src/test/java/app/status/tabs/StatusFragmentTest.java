/*
 * Tests the three-tab status screen. It checks how the tabs mark the selected one and which saved
 * language the list shows. It also checks that pages whose loading starts before the app goes to
 * the background still show their data once it comes back.
 */
package app.status.tabs;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.data.storage.StatusDatabase;
import app.status.category.CategoryListFragment;
import app.status.list.PopularStatusFragment;
import app.status.list.PopularStatusFragmentTest;
import app.status.saved.SavedStatusFragment;
import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The status tabs. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest extends StatusScreens {

    @Test
    public void showsThreeTabsWithIconsAndDimsUnselected() {
        StatusDatabase db = new StatusDatabase(RuntimeEnvironment.getApplication());
        db.insertHindi("h", "Hindi saved");
        db.insertEnglish("e", "English saved");
        // Both languages have a saved row, but the Hindi card is opened, so the Saved tab must
        // list only the Hindi one.
        StatusFragment tabs = open(R.string.txt_hindi_status);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
        assertEquals(3, tabLayout.getTabCount());
        // Builds one string of tab titles, adding " dim" after a title when its icon alpha is 120,
        // so one assertion checks all three tabs. Only the first tab is selected on opening, which
        // gives "Category,Popular dim,Saved dim,".
        String shown = "";
        for (int i = 0; i < 3; i++)
            shown += tabLayout.getTabAt(i).getText() + (tabLayout.getTabAt(i).getIcon().getAlpha() == 120 ? " dim," : ",");
        assertEquals("Category,Popular dim,Saved dim,", shown);

        SavedStatusFragment saved = page(tabs, 2, SavedStatusFragment.class);
        // Tapping the tab also moves the pager. The icon alphas then swap: the old tab drops to
        // 120 and the new one rises to 255.
        assertEquals(2, ((ViewPager) tabs.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(120, tabLayout.getTabAt(0).getIcon().getAlpha());
        assertEquals(255, tabLayout.getTabAt(2).getIcon().getAlpha());
        assertEquals(Arrays.asList("Hindi saved"), texts(list(saved)));
        // The activity title is the text of the card that was tapped.
        assertEquals(activity.getString(R.string.txt_hindi_status), activity.getTitle());
    }

    @Test
    public void pagesLoadingWhenTheUserLeavesStillShowOnReturn() throws Exception {
        doc("en-status/categories", "{'data':[{'v':'Love','t':false,'i':'love'}]}");
        doc("en-status-popular/" + PopularStatusFragmentTest.week(), "{'data':[{'i':'p','v':'Popular one'}]}");
        new StatusDatabase(RuntimeEnvironment.getApplication()).insertEnglish("e", "English saved");
        // Holding starts before the screen opens, so each page's AsyncTask is queued in the paused
        // executor instead of running.
        holdLoaders();
        open(R.string.txt_english_status);
        CategoryListFragment category = child(CategoryListFragment.class);
        PopularStatusFragment popular = child(PopularStatusFragment.class);
        SavedStatusFragment saved = child(SavedStatusFragment.class);
        // Each page has created its task but none has run, so all three loads are still pending
        // when the user leaves.
        Wait.until(() -> category.sortTask != null && popular.fetchTask != null && saved.fetchTask != null);
        // The held tasks run only after the pause, stop, restart and resume, so their results
        // reach pages whose views were kept across that cycle.
        leaveAndReturn();
        Wait.until(() -> category.adapter != null && popular.adapter != null && saved.adapter != null);
        assertEquals(Arrays.asList("Love"), texts(list(category)));
        assertEquals(Arrays.asList("Popular one"), texts(list(popular)));
        assertEquals(Arrays.asList("English saved"), texts(list(saved)));
    }
}
