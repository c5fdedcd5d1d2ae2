/*
 * Drives the launcher-started home list: its header, card and ad rows, and the toolbar menu
 * actions. Each card must open its screen with the expected source and caller and return home on
 * back. The settings menu item must push settings.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.status.media.MediaGridFragment;
import app.status.tabs.StatusFragment;

import app.settings.SettingsFragment;

import in.quanoren.apollo.R;
import in.quanoren.apollo.modules.billing.RemoveAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home list, its cards and its menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends HomeScreens {

    @Test
    public void cardsOpenTheirScreensAndTheMenuActs() {
        start();
        // Row 0 is a header, rows 1 to 3 are cards, row 4 is the native ad row, row 5 is a header
        // and rows 6 and 7 are cards.
        rows(HomeAdapter.AdViewHolder.class, "Applications", "WhatsApp", "WhatsApp Business", "GB WhatsApp", null,
                "Status Rack", "English Status", "Hindi Status");
        // A tap right after notifyDataSetChanged, while the row has no adapter position, must
        // leave home on top.
        tapBeforeLayout(1);
        assertTrue(top() instanceof HomeFragment);
        menu(R.id.removeAds);
        assertEquals(RemoveAdsActivity.class.getName(), next());
        menu(R.id.moreApps);
        assertEquals("market://search?q=pub:example", next());
        menu(R.id.shareApp);
        assertEquals(app.getString(R.string.app_share_message), next());

        String[] sources = {"whatsApp", "whatsAppBusiness", "whatsAppGb", "statusEnglish", "statusHindi"};
        for (int card = 0; card < 5; card++) {
            // Maps card index to row: cards 0 to 2 sit on rows 1 to 3, and cards 3 and 4 skip the
            // ad and the header, so card 3 lands on row 6.
            tap(card < 3 ? card + 1 : card + 3);
            if (card < 3) shows(MediaGridFragment.class, sources[card], "Apollo", 1);
            else {
                shows(StatusFragment.class, sources[card], card == 3 ? "English Status" : "Hindi Status", 1);
                pagesLoaded(3);
            }
            activity.onBackPressed();
            idle();
            assertTrue(top() instanceof HomeFragment);
            assertEquals(0, backStack());
        }

        menu(R.id.appSettings);
        assertTrue(top() instanceof SettingsFragment);
        assertEquals(1, backStack());
    }
}
