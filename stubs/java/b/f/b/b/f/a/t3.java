// Stand-in for the Google Mobile Ads native ad listener wrapper (shrunk name t3).
package b.f.b.b.f.a;

import b.f.b.b.a.r.k_2;

public class t3 {
    public final k_2.a_2 a;

    public t3(k_2.a_2 a) {
        this.a = a;
    }
}
