// Stand-in for the Google Mobile Ads AdView banner (shrunk name g_2): loads a blank banner.
package b.f.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class g_2 extends FrameLayout {
    public final Core b_4 = new Core();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public g_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(e_2 size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads a blank banner; it reports loading until the listener hears d(). */
    public void a(AdRequest request) {
        if (b_4.h == null) b_4.h = new Remote();
        b_4.h.loading = true;
        handler.post(() -> {
            b_4.h.loading = false;
            if (listener != null) listener.d();
        });
    }

    /** Destroy: a load under way is dropped. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
        if (b_4.h != null) b_4.h.loading = false;
    }

    /** Pause: a blank banner has nothing to pause. */
    public void b() {
    }

    /** Resume: a blank banner has nothing to resume. */
    public void c() {
    }

    public static class Core {
        /** The banner's ad; null before the first load. */
        public Remote h;
    }

    public static class Remote {
        public boolean loading;

        /** Is a load under way. */
        public boolean x() throws RemoteException {
            return loading;
        }
    }
}
