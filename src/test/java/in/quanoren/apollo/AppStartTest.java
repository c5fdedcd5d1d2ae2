/*
 * Tests how the Application starts. The stored theme preference sets the default night mode, and
 * the home screen hands over to the intro until the intro's start button records that the intro
 * was shown.
 */
package in.quanoren.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import in.quanoren.apollo.modules.home.HomePrefaceActivity;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme at start, and the intro. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appliesStoredThemeAsNightMode() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("themeType", "themeDark").commit();
        // onCreate is called again by hand so the Application reads the preference just written;
        // "themeDark" gives night mode yes.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("themeType", "themeNeon").commit();
        // The value "themeNeon" gives night mode no.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void firstStartShowsIntroOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // No intro flag is stored yet, so the home screen finishes at once and starts the intro
        // activity.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertTrue(home.isFinishing());
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePrefaceActivity.class.getName(), intro.getComponent().getClassName());

        // The intro is started from the intent the home screen sent. Its button must store
        // appIntroShown, start the home screen again and finish itself.
        HomePrefaceActivity preface = Robolectric.buildActivity(HomePrefaceActivity.class, intro).setup().get();
        preface.findViewById(R.id.startApp).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appIntroShown", false));
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preface.isFinishing());

        // With the flag stored, a new home screen stays open and shows its drawer layout.
        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.drawerLayout) != null);
    }
}
