// Stand-in for the Google Mobile Ads AdLoader of native ads (shrunk name c_2): loads blank ads.
package b.f.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b.f.b.b.f.a.n3;
import b.f.b.b.f.a.t3;

import com.google.android.gms.ads.AdRequest;

public class c_2 {
    private final t3 listener;
    private boolean loading;

    public c_2(Context context, t3 listener) {
        this.listener = listener;
    }

    /** Is a load under way: from the request until the ads are handed to the listener. */
    public boolean a() {
        return loading;
    }

    /** Loads count blank native ads and hands each to the listener on the main looper. */
    public void a(AdRequest request, int count) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            for (int i = 0; i < count; i++) listener.a.a(new n3());
        });
    }
}
