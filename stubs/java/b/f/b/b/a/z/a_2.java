// Stand-in for the Google Mobile Ads RewardedAd (shrunk name a_2).
package b.f.b.b.a.z;

import android.content.Context;

import b.f.b.b.f.a.rg;

public class a_2 {
    public final rg a_6;
    private final String adUnitId;

    public a_2(Context context, String adUnitId) {
        this.a_6 = new rg(context);
        this.adUnitId = adUnitId;
    }
}
