// Stand-in for the Google Mobile Ads AdRequest and its Builder.
package com.google.android.gms.ads;

import b.f.b.b.f.a.gd2;

public class AdRequest {
    public final gd2 a;

    public AdRequest(gd2 a) {
        this.a = a;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(new gd2());
        }
    }
}
