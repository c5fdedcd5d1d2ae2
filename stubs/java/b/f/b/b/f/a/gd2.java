// Stand-in for the Google Mobile Ads request parcel (shrunk name gd2).
package b.f.b.b.f.a;

public class gd2 {
}
