// Stand-in for the Google Mobile Ads interstitial ad's internal state (shrunk name kd2).
package b.f.b.b.f.a;

import android.os.RemoteException;

public class kd2 {
    /** The ad of the last load; null before loadAd. */
    public Remote e;

    public static class Remote {
        public boolean loaded;

        /** Is the ad loaded and not yet shown. */
        public boolean b0() throws RemoteException {
            return loaded;
        }
    }
}
