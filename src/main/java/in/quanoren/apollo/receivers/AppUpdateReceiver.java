/*
 * When this app's own package is replaced by an update, restarts the auto-save service if any of
 * the three auto-save preferences is on, so that observers for the enabled folders are set up
 * again.
 */
package in.quanoren.apollo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import in.quanoren.apollo.services.MediaSaverService;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Each key defaults to false, so if no choice was ever stored the service is not
            // started.
            if (preferences.getBoolean("autoSaveWhatsApp", false) ||
                    preferences.getBoolean("autoSaveWhatsAppBusiness", false) ||
                    preferences.getBoolean("autoSaveWhatsAppGb", false)) {
                Intent i = new Intent(context, MediaSaverService.class);
                i.putExtra("autoSaveActionCode", 0);

                ContextCompat.startForegroundService(context, i);
            }
        }
    }
}
