// Stand-in for Firebase Analytics: keeps the screens and events it was given, one instance per application.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context application;
    /** Screen names given to setCurrentScreen, in order. */
    public final List<String> screens = new ArrayList<>();
    /** Event names given to logEvent, in order; events.get(i) goes with params.get(i). */
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        screens.add(screenName);
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
        this.params.add(params);
    }
}
