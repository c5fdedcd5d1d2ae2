// Stand-in for the Google Mobile Ads UnifiedNativeAd (shrunk name k_2) and its loaded listener.
package b.f.b.b.a.r;

public abstract class k_2 {
    /** Headline. */
    public abstract String c();

    /** Body. */
    public abstract String a();

    /** Call to action. */
    public abstract String b();

    public interface a_2 {
        void a(k_2 ad);
    }
}
