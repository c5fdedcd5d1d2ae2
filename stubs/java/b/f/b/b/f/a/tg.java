// Stand-in for the Google Mobile Ads rewarded ad callback wrapper (shrunk name tg).
package b.f.b.b.f.a;

import b.f.b.b.a.z.b_2;

public class tg {
    public final b_2 a;

    public tg(b_2 a) {
        this.a = a;
    }
}
