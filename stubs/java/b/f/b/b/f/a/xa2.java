// Stand-in for the Google Mobile Ads AdLoader builder task (shrunk name xa2): makes the builder ib2.
package b.f.b.b.f.a;

import android.content.Context;

public class xa2 {
    public xa2(pa2 client, Context context, String adUnitId, p9 adapterCreator) {
    }

    public ib2 a(Context context, boolean remote) {
        return new ib2();
    }
}
