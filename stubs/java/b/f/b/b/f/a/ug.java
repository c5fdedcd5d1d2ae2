// Stand-in for the Google Mobile Ads rewarded load callback wrapper (shrunk name ug).
package b.f.b.b.f.a;

import b.f.b.b.a.z.c_2;

public class ug {
    public final c_2 a;

    public ug(c_2 a) {
        this.a = a;
    }
}
