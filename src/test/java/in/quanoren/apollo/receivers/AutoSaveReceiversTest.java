/*
 * Checks that boot-completed and package-replaced broadcasts start MediaSaverService with action
 * code 0 only once the autoSaveWhatsAppGb preference is on. With no auto-save flag stored, a boot
 * broadcast starts nothing.
 */
package in.quanoren.apollo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import in.quanoren.apollo.services.MediaSaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Boot and update broadcasts restart auto-save only while a flag is on. */
@RunWith(RobolectricTestRunner.class)
public class AutoSaveReceiversTest {

    @Test
    public void bootAndUpdateStartServiceOnlyWhenAFlagIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper, so it is idled before the started-service queue is
        // read.
        ShadowLooper.idleMainLooper();
        // Fresh preferences hold no auto-save flag, so no service is queued.
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoSaveWhatsAppGb", true).commit();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            // getNextStartedService removes the intent from the queue, so each pass sees only the
            // start caused by its own broadcast.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MediaSaverService.class.getName(), started.getComponent().getClassName());
            // The -1 default makes a missing extra fail instead of passing as 0.
            assertEquals(0, started.getIntExtra("autoSaveActionCode", -1));
        }
    }
}
