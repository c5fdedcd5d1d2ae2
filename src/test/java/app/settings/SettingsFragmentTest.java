/*
 * Robolectric tests open the settings screen from the home drawer and drive its auto-save
 * checkboxes, download folder chooser, theme option and four confirm dialogs. startHome marks the
 * intro as shown before building the home activity. openSettings then clears started services, so
 * startedCode reads only the service a later click starts; its autoSaveActionCode extra is 1 for
 * switching on and 127 for switching off. Checks read shared preferences, toasts, the latest
 * dialog, started services and folders under external storage. Teardown destroys the home activity
 * and clears sticky bus events.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import in.quanoren.apollo.R;
import in.quanoren.apollo.modules.home.HomeScreenActivity;
import milelio.EventBus;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, reached through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Set by startHome; each test has to call it, since tearDown uses this controller without a
     * null check.
     */
    private ActivityController<HomeScreenActivity> home;

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private HomeScreenActivity startHome() {
        // Committed before the activity is built, so the home screen sees the flag when it is
        // created.
        prefs.edit().putBoolean("appIntroShown", true).commit();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        return home.get();
    }

    private HomeScreenActivity openSettings(HomeScreenActivity a) {
        ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.appSettings, 0);
        // Idling runs the fragment change; clearing started services drops anything started while
        // opening, so the next started service comes from the test's own click.
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices();
        return a;
    }

    private int startedCode() {
        // -1 stands for a service started without the extra; the tests expect 1 for on and 127 for
        // off.
        return shadowOf(app).getNextStartedService().getIntExtra("autoSaveActionCode", -1);
    }

    /**
     * The row must open its dialog synchronously, or getLatestDialog would return an older dialog
     * or null.
     */
    private static void confirm(HomeScreenActivity a, int row, int button) {
        a.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Replays the last permission request with the same result for two permissions (0 granted, -1
     * denied), then idles so work posted by the result handler runs.
     */
    private void answerPermissions(HomeScreenActivity a, int result) {
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchesLocationAndThemeFromDrawer() {
        // Read permission and an installed com.whatsapp package are both needed for the WhatsApp
        // switch to turn on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        HomeScreenActivity a = openSettings(startHome());
        assertEquals("Settings", a.getTitle().toString());

        a.findViewById(R.id.saveWhatsApp).performClick();
        assertTrue(prefs.getBoolean("autoSaveWhatsApp", false));
        assertEquals(1, startedCode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.alertLayout).getVisibility());

        // A Pictures folder is created so the chooser lists it at position 0.
        new File(root, "Pictures").mkdirs();
        a.findViewById(R.id.downloadLayout).performClick();
        // Write permission is granted in the shadow before the request result is replayed as
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(a, 0);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Pictures", folders.getItemAtPosition(0));
        shadowOf(folders).performItemClick(0);
        // Choosing Pictures stores the folder plus /StatusShelf, and the label shows the same
        // path.
        assertEquals("/Pictures/StatusShelf", prefs.getString("downloadLocation", null));
        assertEquals("/Pictures/StatusShelf", ((TextView) a.findViewById(R.id.downloadLocation)).getText().toString());

        // Switching off stores false, starts the service with code 127 and hides the alert.
        a.findViewById(R.id.saveWhatsApp).performClick();
        assertFalse(prefs.getBoolean("autoSaveWhatsApp", true));
        assertEquals(127, startedCode());
        assertEquals(View.GONE, a.findViewById(R.id.alertLayout).getVisibility());

        // Dark mode stores themeDark and sets the app-wide night mode to MODE_NIGHT_YES.
        a.findViewById(R.id.themeDarkMode).performClick();
        assertEquals("themeDark", prefs.getString("themeType", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void switchRefusedWithoutPermissionOrApp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The stored flag is true, but read permission is revoked after home starts, so the
        // settings screen shows the box unchecked and the alert hidden.
        prefs.edit().putBoolean("autoSaveWhatsAppBusiness", true).commit();
        HomeScreenActivity a = startHome();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openSettings(a);
        CheckBox business = a.findViewById(R.id.saveWhatsAppBusiness);
        assertFalse(business.isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.alertLayout).getVisibility());
        business.performClick();
        assertEquals("Storage permission is required", ShadowToast.getTextOfLatestToast());
        assertFalse(business.isChecked());

        // Denying the download permission request shows a toast and opens no chooser dialog.
        a.findViewById(R.id.downloadLayout).performClick();
        answerPermissions(a, -1);
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With permission but without WhatsApp Business installed, the switch still refuses and no
        // service is started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        business.performClick();
        assertEquals("WhatsApp Business is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(business.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void confirmDialogsDoTheirWorkOnlyOnYes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.edit().putBoolean("autoSaveWhatsApp", true).putString("downloadLocation", "/Pictures/StatusShelf").commit();
        new File(root, "Pictures/StatusShelf/WhatsApp/Statuses").mkdirs();
        File cached = new File(app.getCacheDir(), "c.tmp");
        assertTrue(cached.createNewFile());
        HomeScreenActivity a = openSettings(startHome());

        // The negative button leaves the cache file in place; only the positive button deletes it
        // and shows a toast.
        confirm(a, R.id.clearCache, R.id.btNegative);
        assertTrue(cached.exists());
        confirm(a, R.id.clearCache, R.id.btPositive);
        assertFalse(cached.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        // Deleting saved data removes the StatusShelf folder under the download location but keeps
        // its parent Pictures.
        confirm(a, R.id.deleteSavedData, R.id.btPositive);
        assertFalse(new File(root, "Pictures/StatusShelf").exists());
        assertTrue(new File(root, "Pictures").exists());

        // Clearing preferences empties them and unchecks the switch. Because autoSaveWhatsApp was
        // on, it starts the off code 127, and the location falls back to /StatusShelf.
        confirm(a, R.id.clearPreferences, R.id.btPositive);
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(((CheckBox) a.findViewById(R.id.saveWhatsApp)).isChecked());
        assertEquals(127, startedCode());
        assertEquals("/StatusShelf", ((TextView) a.findViewById(R.id.downloadLocation)).getText().toString());

        // The app data folder is taken as the cache folder's parent; deleting app data must remove
        // all of it.
        File dataDir = app.getCacheDir().getParentFile();
        confirm(a, R.id.deleteAppData, R.id.btPositive);
        assertFalse(dataDir.exists());
        assertEquals("App data deleted", ShadowToast.getTextOfLatestToast());
    }
}
