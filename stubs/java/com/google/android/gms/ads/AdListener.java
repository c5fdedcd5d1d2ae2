// Stand-in for the Google Mobile Ads AdListener: a() closed, d() loaded.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void d() {
    }
}
