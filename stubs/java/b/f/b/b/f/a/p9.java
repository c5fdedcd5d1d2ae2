// Stand-in for the Google Mobile Ads mediation adapter creator (shrunk name p9).
package b.f.b.b.f.a;

public class p9 {
}
