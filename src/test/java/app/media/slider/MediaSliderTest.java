/*
 * Robolectric tests drive the media slider, opened either by tapping a row of a status grid on the
 * home screen or by starting it directly with an intent carrying a "source" and a "mediaList" of
 * items. The tests then use its menu to delete, set as, repost and save. Every slider controller
 * is kept in a shared list so that teardown can pause, stop and destroy it together with the home
 * screen. Sticky bus events are cleared after each test so one test's delete event cannot satisfy
 * the next test's checks. Results are read from files on external storage, the pager, toasts,
 * started intents and stored preferences.
 */
package app.media.slider;

import static app.status.media.Media.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.events.MediaDeleteEvent;
import app.status.media.Media;
import app.status.media.MediaGridFragment;
import app.status.media.MediaItem;

import com.github.chrisbanes.photoview.PhotoView;

import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.content.media.slider.MediaSliderActivity;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import milelio.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The media slider. */
@RunWith(RobolectricTestRunner.class)
public class MediaSliderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Set only by tests that open the home screen; close skips it when it stays null.
     */
    private ActivityController<HomeScreenActivity> home;
    /**
     * Holds every slider controller started by tap or show, in start order; both helpers return
     * the activity of the last entry, and close destroys each one.
     */
    private final ArrayList<ActivityController<MediaSliderActivity>> sliders = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        freshFileProvider();
    }

    @After
    public void close() {
        for (ActivityController<MediaSliderActivity> s : sliders) s.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        // Sticky events outlive the activities, so removing them keeps a MediaDeleteEvent posted
        // here from passing the non-null checks of a later test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The click only records the start intent, so home is paused and stopped by hand as if
     * backgrounded, and the recorded intent is then built into a slider controller, stored in
     * sliders, and its activity returned.
     */
    private MediaSliderActivity tap(MediaGridFragment g, int pos) {
        row(g.recyclerView, pos).performClick();
        home.pause().stop();
        sliders.add(slider(shadowOf(app).getNextStartedActivity()));
        return sliders.get(sliders.size() - 1).get();
    }

    /**
     * Builds one MediaItem per path from the file name, the last three characters as its type
     * ("a.jpg" gives "jpg") and the full path under external storage, so each path must be
     * relative to storage and end in a three-letter extension.
     */
    private MediaSliderActivity show(String... paths) {
        grant();
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String p : paths) items.add(new MediaItem(new File(p).getName(), p.substring(p.length() - 3), new File(storage, p).getPath()));
        sliders.add(Media.slider(new Intent(app, MediaSliderActivity.class)
                .putExtra("source", "whatsApp").putExtra("mediaList", items)));
        return sliders.get(sliders.size() - 1).get();
    }

    @Test
    public void tapOpensSliderAtTheItemAndBackShowsTheInterstitial() throws Exception {
        grant();
        File dir = files(WA, "a.jpg", "c.mp4", "e.jpg");
        home = home();
        // Tapping row 1 must open the pager at item 1, and a video view is expected there, so that
        // item is c.mp4, the file the delete below removes.
        MediaSliderActivity s = tap(card(home.get(), 1), 1);
        ViewPager pager = s.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(s.findViewById(R.id.videoView));
        assertTrue(s.findViewById(R.id.emptyImage) instanceof PhotoView);

        // Deleting the current item removes its file, drops the adapter from 3 pages to 2 and
        // posts a sticky MediaDeleteEvent for the grid.
        menu(s, R.id.mediaDelete);
        assertFalse(new File(dir, "c.mp4").exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(EventBus.getDefault().getStickyEvent(MediaDeleteEvent.class));
        // The first back press must not finish at once; Wait.until keeps polling until the
        // activity finishes later.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        Wait.until(s::isFinishing);
    }

    @Test
    public void missingFileShowsErrorPageAndGridReloadsOnReturn() throws Exception {
        grant();
        files(WA, "a.jpg", "e.jpg");
        home = home();
        MediaGridFragment g = card(home.get(), 1);
        // e.jpg is removed after the grid has listed it, so row 0, expected to be that file,
        // points at a file that no longer exists.
        new File(storage, WA + "/e.jpg").delete();
        MediaSliderActivity s = tap(g, 0);
        assertEquals("This status is no longer in WhatsApp", ((TextView) s.findViewById(R.id.errorMessage)).getText().toString());
        assertNotNull(EventBus.getDefault().getStickyEvent(MediaDeleteEvent.class));
        // Resuming home lets the grid act on the sticky event: it reloads to just a.jpg, and the
        // event is gone once handled.
        home.start().resume();
        Wait.until(() -> names(g).equals(asList("a.jpg")));
        assertNull(EventBus.getDefault().getStickyEvent(MediaDeleteEvent.class));
    }

    @Test
    public void setAsRefusesVideosAndRepostNeedsWhatsApp() throws Exception {
        files(WA, "c.mp4", "a.jpg");
        MediaSliderActivity s = show(WA + "/c.mp4", WA + "/a.jpg");
        // Item 0 is c.mp4, so set-as refuses with a toast; on the image at index 1 it starts a
        // chooser that wraps an ACTION_ATTACH_DATA intent.
        menu(s, R.id.mediaSetAs);
        assertEquals("Only images can be set as", ShadowToast.getTextOfLatestToast());
        ((ViewPager) s.findViewById(R.id.viewPager)).setCurrentItem(1);
        menu(s, R.id.mediaSetAs);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        menu(s, R.id.mediaRepost);
        assertEquals("Could not repost to WhatsApp", ShadowToast.getTextOfLatestToast());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, send);
        menu(s, R.id.mediaRepost);
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void deletingTheLastItemClosesAndPremiumBackLeavesAtOnce() throws Exception {
        files(WA, "a.jpg", "b.jpg");
        // With a single item, deleting it must finish the slider right away.
        menu(show(WA + "/a.jpg"), R.id.mediaDelete);
        assertTrue(sliders.get(0).get().isFinishing());
        // With purchasedPremium true, back finishes at once, unlike the delayed finish in the
        // first test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("purchasedPremium", true).commit();
        MediaSliderActivity s = show(WA + "/b.jpg");
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void saveCopiesEachStatusFolderIntoTheFolderItsSavedSourceReads() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloadLocation", "/Download/StatusShelf").commit();
        String[] folders = {WA, "WhatsApp Business/Media/.Statuses", "GBWhatsApp/Media/.Statuses"};
        // Each of the three folders gets its own s.jpg; saving the page at each index must put one
        // copy in each saved source, and load of each source must list exactly "s.jpg:jpg".
        for (String f : folders) files(f, "s.jpg");
        MediaSliderActivity s = show(folders[0] + "/s.jpg", folders[1] + "/s.jpg", folders[2] + "/s.jpg");
        for (int i = 0; i < 3; i++) {
            ((ViewPager) s.findViewById(R.id.viewPager)).setCurrentItem(i);
            menu(s, R.id.mediaSave);
        }
        for (String source : new String[] {"whatsAppSaved", "whatsAppBusinessSaved", "whatsAppGbSaved"}) {
            assertEquals(asList("s.jpg:jpg"), load(source));
        }
    }
}
