/*
 * Static helpers for Android side effects that share no state and can be called in any order. They
 * send an analytics event with a category and a label, and check whether the active network is
 * connected. They also open a URI in whatever activity views it, copy one file onto another, and
 * write error or warning lines to the system log under one fixed tag.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's helper: analytics events, the network state, links, file copies and logging.
 */
public final class AppHelper {

    /**
     * Logs an analytics event with its category and label. A null analytics logs nothing.
     */
    public static void logEvent(FirebaseAnalytics analytics, String event, String category, String label) {
        if (analytics == null) return;
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        analytics.logEvent(event, params);
    }

    /**
     * Returns false when the connectivity service is unavailable or no network is active, so a
     * null from either step counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * If no installed app can view the URI, startActivity throws ActivityNotFoundException to the
     * caller.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void copyFile(File from, File to) throws IOException {
        // Copies in 8 KB chunks until read returns -1. FileOutputStream truncates an existing
        // target rather than appending. Try-with-resources closes both streams even when a read or
        // write throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }

    public static void logError(String message, Throwable error) {
        Log.e("Apollo", message, error);
    }

    public static void logWarning(String message, Throwable error) {
        Log.w("Apollo", message, error);
    }
}
