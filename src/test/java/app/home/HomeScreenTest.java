/*
 * Exercises the home activity under Robolectric through the shared HomeScreens helpers. It covers
 * the drawer items and what each one starts, the banner container per screen, and the toolbar icon
 * switching between drawer and back arrow. It also covers the recreation after a premium purchase
 * and the fallbacks when no store or mail app can handle a link. Each test begins with start(),
 * and next() reads started activities in the order the actions ran them.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.saved.SavedDataFragment;

import app.settings.SettingsFragment;

import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.billing.RemoveAdsActivity;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's toolbar, drawer, back arrow, banner and recreation. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeScreens {

    @Test
    public void drawerItemsDoWhatTheySay() {
        start();
        assertEquals("Apollo", activity.getTitle());
        assertEquals("Version 1.0", drawerMenu().getMenu().findItem(R.id.appVersion).getTitle().toString());
        // With the back stack empty, the navigation icon opens the drawer instead of going back.
        navigationIcon().performClick();
        drawerSettles(true);

        pick(R.id.removeAds);
        assertEquals(RemoveAdsActivity.class.getName(), next());
        pick(R.id.ratePlayStore);
        assertEquals("market://details?id=in.quanoren.apollo", next());
        pick(R.id.contactUs);
        // For a mail intent, next() joins the first recipient, the subject and the selector's
        // data, so both the subject and the mail scheme are checked.
        assertEquals("apollo@example.com Apollo query mailto:", next());
        pick(R.id.sendFeedback);
        assertEquals("apollo@example.com Apollo feedback mailto:", next());
        pick(R.id.termsOfUse);
        assertEquals(app.getString(R.string.app_link_terms), next());
        pick(R.id.privacyPolicy);
        assertEquals(app.getString(R.string.app_link_privacy), next());
        pick(R.id.howToUse);
        assertEquals(app.getString(R.string.app_link_use), next());

        pick(R.id.appSettings);
        assertTrue(top() instanceof SettingsFragment);
        // Settings shows the banner with the activity's ad view as the container's first child,
        // while the saved-data screen hides the container.
        assertEquals(View.VISIBLE, activity.bannerAdContainer.getVisibility());
        assertSame(activity.adView, activity.bannerAdContainer.getChildAt(0));
        pick(R.id.savedData);
        assertTrue(top() instanceof SavedDataFragment);
        // Drawer screens replace one another on a single back stack entry, and picking home clears
        // it back to 0.
        assertEquals(1, backStack());
        assertEquals(View.GONE, activity.bannerAdContainer.getVisibility());
        pick(R.id.homeScreen);
        assertTrue(top() instanceof HomeFragment);
        assertEquals(0, backStack());
    }

    @Test
    public void bannerLoadedWhileHomeIsShownIsReplacedAndAttachedOnTheNextScreen() {
        start();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Opening a card and popping straight back means a banner loading while home is shown must
        // not be attached there, yet the next card must show it.
        row(1).itemView.performClick();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
        idle();
        assertTrue(top() instanceof HomeFragment);
        assertEquals(0, activity.bannerAdContainer.getChildCount());
        tap(1);
        assertEquals(View.VISIBLE, activity.bannerAdContainer.getVisibility());
        assertSame(activity.adView, activity.bannerAdContainer.getChildAt(0));
    }

    @Test
    public void backArrowFollowsTheBackStackAndASecondTapAddsNothing() {
        start();
        pick(R.id.appSettings);
        Fragment settings = top();
        // Picking the screen already on top must keep the same fragment and add no second back
        // stack entry.
        pick(R.id.appSettings);
        assertSame(settings, top());
        assertEquals(1, backStack());
        // The arrow animates, so its progress is polled until it reaches 1, the back-arrow state.
        Wait.until(() -> activity.drawerArrow.getProgress() == 1f);

        // With one entry, the icon pops back to home instead of opening the drawer, so the drawer
        // must stay closed.
        navigationIcon().performClick();
        drawerSettles(false);
        assertTrue(top() instanceof HomeFragment);
        assertEquals(0, backStack());
        Wait.until(() -> activity.drawerArrow.getProgress() == 0f);
        navigationIcon().performClick();
        drawerSettles(true);
    }

    @Test
    public void purchaseRecreatesOnceIntoPremiumWithoutAds() {
        start();
        pick(R.id.appSettings);
        HomeScreenActivity before = activity;
        // The flags are written while paused so that the next resume reads them and recreates the
        // activity.
        home.pause();
        prefs().edit().putBoolean("purchasedPremium", true).putBoolean("recreateActivity", true).commit();
        home.resume();
        // Recreation yields a new activity instance, which the test then switches to.
        Wait.until(() -> home.get() != before);
        activity = home.get();
        idle();
        // The recreate flag is cleared after one recreation, so a further pause and resume keeps
        // the same instance.
        assertFalse(prefs().getBoolean("recreateActivity", true));
        home.pause().resume();
        idle();
        assertSame(activity, home.get());

        TextView title = drawerMenu().getHeaderView(0).findViewById(R.id.appTitle);
        // Compound drawable index 2 is the right side, where the premium title shows its mark.
        assertNotNull(title.getCompoundDrawables()[2]);
        assertFalse(drawerMenu().getMenu().findItem(R.id.removeAds).isVisible());
        assertTrue(top() instanceof SettingsFragment);
        assertEquals(View.GONE, activity.bannerAdContainer.getVisibility());
        assertNull(activity.adView);
        pick(R.id.homeScreen);
        assertFalse(toolbar().getMenu().findItem(R.id.removeAds).isVisible());
        // The home list had 8 rows including one ad row; without ads it has 7.
        assertEquals(7, list().getAdapter().getItemCount());
        pick(R.id.savedData);
        assertEquals(7, list().getAdapter().getItemCount());
    }

    @Test
    public void withoutStoreOrMailAppLinksFallBackAndMailWarns() {
        // Only a browser for https links is registered, and checkActivities makes starts that
        // resolve to nothing throw, so store and mail intents cannot resolve.
        ComponentName browser = new ComponentName("web", "web.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
        shadowOf(app).checkActivities(true);
        start();

        pick(R.id.ratePlayStore);
        // Rating falls back to the listing's web link taken from string resources.
        assertEquals(app.getString(R.string.app_link_listing), next());
        menu(R.id.moreApps);
        assertEquals(app.getString(R.string.app_link_developer), next());
        pick(R.id.contactUs);
        // Contact has no web fallback, so the only result is an error toast.
        assertEquals(app.getString(R.string.txt_email_error), ShadowToast.getTextOfLatestToast());
    }
}
