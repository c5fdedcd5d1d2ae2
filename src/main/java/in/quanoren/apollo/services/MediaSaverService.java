/*
 * Runs as a foreground service that watches up to three status folders on external storage and
 * copies each file moved into them to a folder under the chosen download location. onStartCommand
 * reads an integer action code from the start intent: 0 starts an observer for each folder whose
 * preference is on, 1 to 3 start the observer for one folder, 124 to 126 stop and drop one, and
 * any other code stops the service. Each observer callback copies the file and calls
 * updateNotification, which raises a shared counter and reposts the notification that
 * onStartCommand built.
 */
package in.quanoren.apollo.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.common.AppHelper;

import in.quanoren.apollo.R;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import java.io.File;

public class MediaSaverService extends Service {

    /**
     * startForeground and updateNotification both use this id, so each count update replaces the
     * foreground notification instead of adding a second one.
     */
    public final Integer notificationId = 420;
    /**
     * Counts copies made since this service object was created; onStartCommand never resets it,
     * even when it restores the monitoring text.
     */
    public Integer savedCount = 0;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Null means not yet created or dropped by a stop code; onStartCommand uses this to skip a
     * start request for a folder that is already watched.
     */
    public FileObserver whatsAppObserver;
    public FileObserver businessObserver;
    public FileObserver gbObserver;

    /**
     * Read again on every event, so a changed download location applies to the next copied file
     * without a restart.
     */
    public SharedPreferences preferences;

    /**
     * The observer is created when missing. A stop (124) drops it, so the next start request makes
     * a new one that watches the same folder.
     */
    public final void startWhatsAppObserver() {
        final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/WhatsApp/Media/.Statuses";

        if (whatsAppObserver == null) {
            // The MOVED_TO mask fires only when a file is moved into the folder; a file written in
            // place there raises no event.
            whatsAppObserver = new FileObserver(rootPath, FileObserver.MOVED_TO) {
                @Override
                public void onEvent(int event, String path) {
                    try {
                        // Example with the default location: a moved file named a.jpg is copied to
                        // <storage root>/StatusShelf/WhatsApp/Statuses/a.jpg.
                        String destinationFolderPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() +
                                preferences.getString("downloadLocation", "/StatusShelf") +
                                "/WhatsApp/Statuses";
                        File destinationFolder = new File(destinationFolderPath);
                        // Checked on every event, so a destination folder deleted while the
                        // service runs is created again before the next copy.
                        if (!destinationFolder.exists()) {
                            destinationFolder.mkdirs();
                        }

                        // path is the file name relative to the watched folder, so the copy keeps
                        // the same name.
                        File sourceFile = new File(rootPath + File.separator + path);
                        File destinationFile = new File(destinationFolderPath + File.separator +
                                path);

                        AppHelper.copyFile(sourceFile, destinationFile);

                        // Reached only when copyFile does not throw, so a copy that fails with an
                        // exception is not counted.
                        updateNotification();
                    } catch (Exception exception) {
                        // Any exception from the folder creation, the copy or the notification
                        // update is only logged here and is not rethrown.
                        Log.e("Apollo", "MediaSaverService - startWhatsAppObserver: " +
                                exception.getMessage());
                    }
                }
            };
        }

        whatsAppObserver.startWatching();
    }

    /**
     * Same flow as startWhatsAppObserver, applied to the Business folder with its own source and
     * destination subfolders.
     */
    public final void startBusinessObserver() {
        final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/WhatsApp Business/Media/.Statuses";

        if (businessObserver == null) {
            businessObserver = new FileObserver(rootPath, FileObserver.MOVED_TO) {
                @Override
                public void onEvent(int event, String path) {
                    try {
                        String destinationFolderPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() +
                                preferences.getString("downloadLocation", "/StatusShelf") +
                                "/WhatsApp Business/Statuses";
                        File destinationFolder = new File(destinationFolderPath);
                        if (!destinationFolder.exists()) {
                            destinationFolder.mkdirs();
                        }

                        File sourceFile = new File(rootPath + File.separator + path);
                        File destinationFile = new File(destinationFolderPath + File.separator +
                                path);

                        AppHelper.copyFile(sourceFile,
                                destinationFile);

                        updateNotification();
                    } catch (Exception exception) {
                        Log.e("Apollo", "MediaSaverService - startWhatsAppBusinessObserver: " +
                                exception.getMessage());
                    }
                }
            };
        }

        businessObserver.startWatching();
    }

    /**
     * Same flow again for the GBWhatsApp folder; the three start methods differ only in their
     * paths, field and log tag.
     */
    public final void startGbObserver() {
        final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/GBWhatsApp/Media/.Statuses";

        if (gbObserver == null) {
            gbObserver = new FileObserver(rootPath, FileObserver.MOVED_TO) {
                @Override
                public void onEvent(int event, String path) {
                    try {
                        String destinationFolderPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() +
                                preferences.getString("downloadLocation", "/StatusShelf") +
                                "/GBWhatsApp/Statuses";
                        File destinationFolder = new File(destinationFolderPath);
                        if (!destinationFolder.exists()) {
                            destinationFolder.mkdirs();
                        }

                        File sourceFile = new File(rootPath + File.separator + path);
                        File destinationFile = new File(destinationFolderPath + File.separator +
                                path);

                        AppHelper.copyFile(sourceFile,
                                destinationFile);

                        updateNotification();
                    } catch (Exception exception) {
                        Log.e("Apollo", "MediaSaverService - startWhatsAppGbObserver: " +
                                exception.getMessage());
                    }
                }
            };
        }

        gbObserver.startWatching();
    }

    /**
     * Synchronized on the service so callbacks from different observers cannot interleave the
     * counter increment and the builder edit. It needs notificationBuilder to be set, and
     * onStartCommand sets it before it starts any observer.
     */
    public final synchronized void updateNotification() {
        savedCount++;

        // After three copies the text reads the txt_saved string, a space, 3, a space, then the
        // txt_auto_save_count string.
        notificationBuilder
                .setContentText(getString(R.string.txt_saved) + " " + savedCount + " " +
                        getString(R.string.txt_auto_save_count));

        // Fetched on first use and kept for later calls; if the lookup returns null, nothing is
        // posted but the count still rises.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getBaseContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        // The observers stop with the service.
        if (whatsAppObserver != null) whatsAppObserver.stopWatching();
        if (businessObserver != null) businessObserver.stopWatching();
        if (gbObserver != null) gbObserver.stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fallback for the case where this field is still unset; normally onCreate has already
        // filled it.
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A start intent without this extra reads as 0, the same code the boot and update
        // receivers send.
        int actionCode = intent.getIntExtra("autoSaveActionCode", 0);

        // A start request for a folder that is already watched returns at once, before the channel
        // and notification setup below.
        if ((actionCode == 1 && whatsAppObserver != null) ||
                (actionCode == 2 && businessObserver != null) ||
                (actionCode == 3 && gbObserver != null)) {
            return START_REDELIVER_INTENT;
        }

        int idForNotification = notificationId;

        String titleEnabled = getString(R.string.txt_auto_save_enabled);
        String channelId = "AutoSaveChannel";

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN, with sound, lights and vibration off, keeps the ongoing notification
            // quiet. Creating a channel whose id already exists does not add a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    getString(R.string.txt_auto_save), NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            NotificationManager channelManager = getSystemService(NotificationManager.class);

            if (channelManager != null) {
                channelManager.createNotificationChannel(notificationChannel);
            }
        }

        Intent notificationIntent = new Intent(this, HomeScreenActivity.class);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, notificationIntent, 0);

        // Created once and reused, so updateNotification edits the same builder that is configured
        // here.
        if (notificationBuilder == null)
            notificationBuilder = new NotificationCompat.Builder(this, channelId);

        // Each start resets the text to the monitoring message, so the saved count is hidden until
        // the next copied file reposts it.
        notificationBuilder
                .setContentTitle(titleEnabled)
                .setContentText(getString(R.string.txt_monitoring_status))
                .setSmallIcon(R.drawable.vg_asset_apollo_notificaltion)
                .setColor(Color.BLACK)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // Called before the permission check and the action dispatch, so every start that gets
        // this far enters the foreground first, stop codes included.
        startForeground(idForNotification, notificationBuilder.build());

        // Without permission to read storage, the watched folders cannot be read, so the service
        // stops once in the foreground, which a start by startForegroundService requires.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Code 0 follows the three preferences; codes 1 to 3 start their observer whatever the
        // preference says.
        if (actionCode == 0) {
            if (preferences.getBoolean("autoSaveWhatsApp", false))
                startWhatsAppObserver();
            if (preferences.getBoolean("autoSaveWhatsAppBusiness", false))
                startBusinessObserver();
            if (preferences.getBoolean("autoSaveWhatsAppGb", false))
                startGbObserver();
        } else if (actionCode == 1) {
            startWhatsAppObserver();
        } else if (actionCode == 2) {
            startBusinessObserver();
        } else if (actionCode == 3) {
            startGbObserver();
        } else if (actionCode == 124) {
            // Stopping drops the observer, so a later 1 makes a new one. The service stays foreground.
            if (whatsAppObserver != null)
                { whatsAppObserver.stopWatching(); whatsAppObserver = null; }
        } else if (actionCode == 125) {
            if (businessObserver != null)
                { businessObserver.stopWatching(); businessObserver = null; }
        } else if (actionCode == 126) {
            if (gbObserver != null)
                { gbObserver.stopWatching(); gbObserver = null; }
        } else {
            // Any code outside 0 to 3 and 124 to 126 ends the service; onDestroy then stops any
            // observers that remain.
            stopForeground(true);
            stopSelf(startId);

            return START_NOT_STICKY;
        }

        // START_REDELIVER_INTENT asks the system to restart the service after its process is
        // killed and to resend the last intent, which replays its action code.
        return START_REDELIVER_INTENT;
    }
}
