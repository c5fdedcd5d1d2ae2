// Stand-in for the Google Mobile Ads native ad (shrunk name n3): a blank ad, empty texts, no icon.
package b.f.b.b.f.a;

import b.f.b.b.a.r.k_2;

public class n3 extends k_2 {
    /** The icon; null: this ad has none. */
    public o1 c;

    @Override
    public String c() {
        return "";
    }

    @Override
    public String a() {
        return "";
    }

    @Override
    public String b() {
        return "";
    }
}
