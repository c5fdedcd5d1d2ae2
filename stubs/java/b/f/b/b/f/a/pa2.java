// Stand-in for the Google Mobile Ads client (shrunk name pa2).
package b.f.b.b.f.a;

public class pa2 {
}
