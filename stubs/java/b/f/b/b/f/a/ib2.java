// Stand-in for the Google Mobile Ads AdLoader builder (shrunk name ib2): holds the native ad listener.
package b.f.b.b.f.a;

public class ib2 {
    private t3 listener;

    /** Sets the listener the loaded native ads go to. */
    public void a(t3 listener) {
        this.listener = listener;
    }

    /** Builds: what the AdLoader needs is the listener. */
    public t3 C1() {
        return listener;
    }
}
