// Stand-in for the Google Play services ObjectWrapper (shrunk name b_2): wraps one object.
package b.f.b.b.d;

public class b_2<T> {
    public final T a;

    public b_2(T a) {
        this.a = a;
    }
}
