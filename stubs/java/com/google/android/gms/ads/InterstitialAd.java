// Stand-in for the Google Mobile Ads InterstitialAd: loads a blank ad, show() reports closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b.f.b.b.f.a.kd2;

public class InterstitialAd {
    public final kd2 a_6 = new kd2();
    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        kd2.Remote remote = new kd2.Remote();
        a_6.e = remote;
        new Handler(Looper.getMainLooper()).post(() -> {
            remote.loaded = true;
            if (listener != null) listener.d();
        });
    }

    /** Shows the loaded ad; the listener set when it closes hears a(). */
    public void a() {
        kd2.Remote remote = a_6.e;
        if (remote == null || !remote.loaded) return;
        remote.loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.a();
        });
    }
}
