/*
 * Drives MediaSaverService under Robolectric. Starting HomeScreenActivity with auto-save
 * preferences and the read permission queues one start per enabled app, each with an
 * autoSaveActionCode. A service built from such an intent shows a foreground notification and
 * holds file observers on the status folders. The tests feed MOVED_TO events straight to those
 * observers, then check the copy under the download location and the count in notification 420.
 * They also switch watchers with codes 3, 126 and 127, and check that without the permission
 * nothing is queued, both flags end up false and the service stops itself.
 */
package in.quanoren.apollo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.FileObserver;

import androidx.preference.PreferenceManager;

import in.quanoren.apollo.modules.home.HomeScreenActivity;
import milelio.EventBus;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Auto-save service. */
@RunWith(RobolectricTestRunner.class)
public class MediaSaverServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Robolectric's emulated external storage; status folders and saved copies are made under it.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Set only by startHome; tearDown winds it down so one test's activity does not outlive it.
     */
    private ActivityController<HomeScreenActivity> home;

    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
        // EventBus.getDefault is one process-wide bus, so any sticky events left by a test are
        // cleared to keep tests apart.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void startHome() {
        // Written before setup so the flag is already stored when the activity is created.
        prefs.edit().putBoolean("appIntroShown", true).commit();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
    }

    /**
     * Builds, creates and starts the service with the given code in one call; startId 1 is the
     * first start, and later starts through the returned controller pass higher ids.
     */
    private ServiceController<MediaSaverService> service(int code) {
        return Robolectric.buildService(MediaSaverService.class, code(code)).create().startCommand(0, 1);
    }

    private static Intent code(int code) {
        return new Intent().putExtra("autoSaveActionCode", code);
    }

    private String notificationText() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notification id 420 is where the tests read the running saved count.
        return shadowOf(shadowOf(manager).getNotification(420)).getContentText().toString();
    }

    @Test
    public void homeStartWatchesAndCopiesMovedStatus() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two flags on should give exactly two queued starts.
        prefs.edit().putBoolean("autoSaveWhatsApp", true).putBoolean("autoSaveWhatsAppGb", true).commit();
        startHome();
        Intent first = shadowOf(app).getNextStartedService();
        // Code 1 comes first, then code 3, and nothing else is queued.
        assertEquals(1, first.getIntExtra("autoSaveActionCode", -1));
        assertEquals(3, shadowOf(app).getNextStartedService().getIntExtra("autoSaveActionCode", -1));
        assertNull(shadowOf(app).getNextStartedService());

        // The queued intent is replayed into a real service instance so its observer fields can be
        // reached.
        MediaSaverService s = Robolectric.buildService(MediaSaverService.class, first).create().startCommand(0, 1).get();
        assertEquals("Watching for new statuses", shadowOf(shadowOf(s).getLastForegroundNotification()).getContentText());
        File statuses = new File(root, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        File download = new File(root, "s.jpg");
        Files.write(download.toPath(), new byte[]{7, 8});
        // The file is written outside and renamed in, so it exists in the status folder when the
        // MOVED_TO event for its bare name is delivered by hand.
        assertTrue(download.renameTo(new File(statuses, "s.jpg")));
        s.whatsAppObserver.onEvent(FileObserver.MOVED_TO, "s.jpg");

        // With no downloadLocation stored, copies land under StatusShelf/WhatsApp/Statuses at the
        // storage root; the 2-byte length shows the content was copied.
        File saved = new File(root, "StatusShelf/WhatsApp/Statuses/s.jpg");
        assertEquals(2, Files.readAllBytes(saved.toPath()).length);
        assertEquals("Saved 1 statuses so far", notificationText());
    }

    @Test
    public void actionCodesStartStopAndEndService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The leading-slash path '/Pictures/StatusShelf' is taken relative to the storage root, as
        // the Business copy location checked below shows.
        prefs.edit().putBoolean("autoSaveWhatsAppBusiness", true).putString("downloadLocation", "/Pictures/StatusShelf").commit();
        ServiceController<MediaSaverService> c = service(0);
        MediaSaverService s = c.get();
        // Code 0 with only the Business flag on creates only the Business observer.
        assertNull(s.whatsAppObserver);
        assertNull(s.gbObserver);
        new File(root, "WhatsApp Business/Media/.Statuses").mkdirs();
        Files.write(new File(root, "WhatsApp Business/Media/.Statuses/b.mp4").toPath(), new byte[]{1});
        s.businessObserver.onEvent(FileObserver.MOVED_TO, "b.mp4");
        assertTrue(new File(root, "Pictures/StatusShelf/WhatsApp Business/Statuses/b.mp4").exists());
        // An event for a file that does not exist copies nothing, so the count stays at 1.
        s.businessObserver.onEvent(FileObserver.MOVED_TO, "gone.jpg");
        assertEquals("Saved 1 statuses so far", notificationText());

        // Code 3 creates the GB observer even though its preference was never set.
        c.withIntent(code(3)).startCommand(0, 2);
        FileObserver gb = s.gbObserver;
        assertNotNull(gb);
        c.withIntent(code(126)).startCommand(0, 3);
        c.withIntent(code(3)).startCommand(0, 4);
        // Code 126 followed by 3 leaves a different observer object in gbObserver, and the service
        // keeps running.
        assertNotSame(gb, s.gbObserver);
        assertFalse(shadowOf(s).isStoppedBySelf());

        // Code 127 ends the service: it stops itself and leaves the foreground.
        c.withIntent(code(127)).startCommand(0, 5);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(shadowOf(s).isForegroundStopped());
    }

    @Test
    public void withoutPermissionNothingWatches() {
        prefs.edit().putBoolean("autoSaveWhatsApp", true).putBoolean("autoSaveWhatsAppBusiness", true).commit();
        startHome();
        assertNull(shadowOf(app).getNextStartedService());
        // Both flags read false even with true as the default, so they were written back as false
        // rather than removed.
        assertFalse(prefs.getBoolean("autoSaveWhatsApp", true) || prefs.getBoolean("autoSaveWhatsAppBusiness", true));

        // A direct start with code 1 still shows a foreground notification, then stops itself
        // without making an observer.
        MediaSaverService s = service(1).get();
        assertTrue(shadowOf(s).isStoppedBySelf());
        // A start by startForegroundService must reach the foreground even when it stops at once.
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        assertNull(s.whatsAppObserver);
    }
}
