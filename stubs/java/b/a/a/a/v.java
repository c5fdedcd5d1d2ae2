// Stand-in for the billing library: the holder of the purchases update receiver (d_2.d).
package b.a.a.a;

public class v {
    public final w b;

    public v(i_2 listener) {
        this.b = new w(listener);
    }
}
