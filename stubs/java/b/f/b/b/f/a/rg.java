// Stand-in for the Google Mobile Ads rewarded ad's internal state (shrunk name rg): loads a blank ad.
package b.f.b.b.f.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import b.f.b.b.d.b_2;

public class rg {
    public final Remote a = new Remote();
    public final Context b_4;

    public rg(Context b_4) {
        this.b_4 = b_4;
    }

    public static class Remote {
        private tg callback;
        private boolean loaded;

        /** Sets the callback that hears of the shown ad. */
        public void a(tg callback) throws RemoteException {
            this.callback = callback;
        }

        /** Loads a blank ad; the load callback hears a() on the main looper. */
        public void a(gd2 request, ug loadCallback) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(() -> {
                loaded = true;
                loadCallback.a.a();
            });
        }

        /** Shows the loaded ad over the wrapped activity; the callback set when it closes hears a(). */
        public void w(b_2<?> activity) throws RemoteException {
            if (!loaded) return;
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.a.a();
            });
        }
    }
}
