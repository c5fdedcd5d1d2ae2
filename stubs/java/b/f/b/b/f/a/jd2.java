// Stand-in for the Google Mobile Ads initialiser (shrunk name jd2): initialisation completes at once.
package b.f.b.b.f.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b.f.b.b.a.u.c_2;

public class jd2 {
    private static final jd2 instance = new jd2();

    public static jd2 b() {
        return instance;
    }

    /** Initialises the ads; the listener hears of it on the main looper. */
    public void a(Context context, String applicationCode, c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.a(this);
        });
    }
}
