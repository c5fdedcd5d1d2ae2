// Stand-in for the Google Mobile Ads OnInitializationCompleteListener (shrunk name c_2).
package b.f.b.b.a.u;

import b.f.b.b.f.a.jd2;

public interface c_2 {
    /** Initialisation of the given ads service completed. */
    void a(jd2 ads);
}
