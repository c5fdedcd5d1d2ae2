// Stand-in for the billing library: the purchases update receiver (a the purchases listener).
package b.a.a.a;

public class w {
    public final i_2 a;

    public w(i_2 listener) {
        this.a = listener;
    }
}
