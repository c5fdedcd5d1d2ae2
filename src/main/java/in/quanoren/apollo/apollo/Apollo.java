/*
 * Startup setup for the application. It reads the saved theme preference and sets the app-wide
 * night mode. It then creates a d_2, passing this application twice, and hands it a
 * PremiumPurchaseRestorer built from the application and that same object. Last, it calls jd2 with
 * a listener that does nothing. The callback a ignores whatever it receives.
 */
package in.quanoren.apollo.apollo;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import android.app.Application;
import android.content.SharedPreferences;

import app.billing.restore.PremiumPurchaseRestorer;

import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.g_2;
import b.a.a.a.h_2;
import b.a.a.a.i_2;
import b.f.b.b.f.a.jd2;

import java.util.List;

public class Apollo extends Application implements i_2 {

  public SharedPreferences prefs;

  @Override
  public void onCreate() {
    super.onCreate();
    // Preferences load lazily on first use and are kept in the field.
    if (this.prefs == null) {
      this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
    String str = this.prefs.getString("themeType", "themeLight");
    char c;
    // Cases match on the string's hash, then equals confirms it; any string that matches none,
    // including the default themeLight, leaves c at 65535.
    switch (str.hashCode()) {
      case -959091708:
        if (str.equals("themeBattery")) {
          c = 1;
          break;
        }
        c = 65535;
        break;
      case -491939496:
        if (str.equals("themeSystem")) {
          c = 2;
          break;
        }
        c = 65535;
        break;
      case 16895199:
        if (str.equals("themeDark")) {
          c = 0;
          break;
        }
        c = 65535;
        break;
      default:
        c = 65535;
        break;
    }
    // Map the stored theme preference to a night mode.
    int nightMode;
    if (c == 0) {
      nightMode = AppCompatDelegate.MODE_NIGHT_YES;
    } else if (c == 1) {
      nightMode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
    } else if (c == 2) {
      nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    } else {
      // Light and any unknown value end with night mode turned off.
      nightMode = AppCompatDelegate.MODE_NIGHT_NO;
    }
    AppCompatDelegate.setDefaultNightMode(nightMode);
    c_2 billingClient = new d_2(null, true, 0, this, this, 0);
    billingClient.a(new PremiumPurchaseRestorer(this, billingClient));
    b.f.b.b.a.u.c_2 initListener = status -> {
    };
    // The listener body is empty, so the status passed back is dropped.
    jd2.b().a(this, null, initListener);
  }

  @Override
  public void a(g_2 result, List<h_2> purchases) {
  }
}
