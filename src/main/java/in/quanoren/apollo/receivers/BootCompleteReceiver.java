/*
 * After the device finishes booting, starts the auto-save service with action code 0 when at least
 * one of the three auto-save preferences is on; the service then starts an observer for each
 * enabled folder.
 */
package in.quanoren.apollo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import in.quanoren.apollo.services.MediaSaverService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            if (preferences.getBoolean("autoSaveWhatsApp", false) ||
                    preferences.getBoolean("autoSaveWhatsAppBusiness", false) ||
                    preferences.getBoolean("autoSaveWhatsAppGb", false)) {
                Intent i = new Intent(context, MediaSaverService.class);
                i.putExtra("autoSaveActionCode", 0);

                // startForegroundService requires the service to call startForeground soon after,
                // which its onStartCommand does for code 0.
                ContextCompat.startForegroundService(context, i);
            }
        }
    }
}
