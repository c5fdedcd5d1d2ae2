// Stand-in for the Google Mobile Ads RewardedAdCallback (shrunk name b_2).
package b.f.b.b.a.z;

public class b_2 {
    /** The shown ad was closed. */
    public void a() {
    }
}
