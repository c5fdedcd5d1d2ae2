// Stand-in for the Google Mobile Ads RewardedAdLoadCallback (shrunk name c_2).
package b.f.b.b.a.z;

public abstract class c_2 {
    /** The ad loaded. */
    public void a() {
    }

    /** The load failed with the given error code. */
    public void a(int error) {
    }
}
