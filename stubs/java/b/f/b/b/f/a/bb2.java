// Stand-in for the Google Mobile Ads client registry (shrunk name bb2): j.b_4 is the ad client.
package b.f.b.b.f.a;

public class bb2 {
    public static final bb2 j = new bb2();

    public final pa2 b_4 = new pa2();
}
