/*
 * Robolectric test, built on the HomeScreens helpers, picks Saved Data in the drawer, checks its
 * rows, then opens each of the five source entries and returns with back. The first three entries
 * open a media grid, and the last two open a tab screen with a Photos grid and a Status list. Each
 * screen or page must receive the entry's source and "Saved Data" as caller in its arguments.
 */
package app.saved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.home.HomeScreens;
import app.status.media.MediaGridFragment;
import app.status.saved.SavedStatusFragment;
import app.status.tabs.SavedStatusTabsFragment;

import com.google.android.material.tabs.TabLayout;

import in.quanoren.apollo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved Data from the drawer, its entries and the saved screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SavedDataTest extends HomeScreens {

    @Test
    public void entriesOpenTheSavedScreens() {
        start();
        pick(R.id.savedData);
        assertEquals("Saved Data", activity.getTitle());
        // Expected rows in order, with a null at index 4 passed alongside the AdViewHolder class;
        // the headers Applications and Status Rack sit at 0 and 5.
        rows(SavedDataAdapter.AdViewHolder.class, "Applications", "WhatsApp", "WhatsApp Business", "GB WhatsApp", null,
                "Status Rack", "English Status", "Hindi Status");
        // A tap on row 1 made before layout must leave the Saved Data list on top.
        tapBeforeLayout(1);
        assertTrue(top() instanceof SavedDataFragment);

        String[] sources = {"whatsAppSaved", "whatsAppBusinessSaved", "whatsAppGbSaved", "statusEnglishSaved", "statusHindiSaved"};
        for (int entry = 0; entry < 5; entry++) {
            // Row indexes skip the headers and index 4: entries 0–2 tap rows 1–3 and entries 3–4
            // tap rows 6–7, for example entry 3 gives 3 + 3 = 6, English Status.
            tap(entry < 3 ? entry + 1 : entry + 3);
            if (entry < 3) shows(MediaGridFragment.class, sources[entry], "Saved Data", 2);
            else {
                Fragment tabs = shows(SavedStatusTabsFragment.class, sources[entry], "Saved Data", 2);
                pagesLoaded(2);
                TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
                assertEquals("Photos", tabLayout.getTabAt(0).getText());
                assertEquals("Status", tabLayout.getTabAt(1).getText());
                Class<?>[] pages = {MediaGridFragment.class, SavedStatusFragment.class};
                for (int p = 0; p < 2; p++) {
                    Fragment page = tabs.getChildFragmentManager().getFragments().get(p);
                    assertEquals(pages[p], page.getClass());
                    assertEquals(sources[entry], page.getArguments().getString("source"));
                    assertEquals("Saved Data", page.getArguments().getString("caller"));
                }
            }
            // Back must return to the list each time, so every entry is tapped from the same
            // screen.
            activity.onBackPressed();
            idle();
            assertTrue(top() instanceof SavedDataFragment);
        }
    }
}
