// Stand-in for the shrunk precondition helper a.v.t: a not-null check.
package a.v;

public class t {
    /** Returns obj; throws NullPointerException with message when obj is null. */
    public static <T> T a(T obj, Object message) {
        if (obj == null) throw new NullPointerException(String.valueOf(message));
        return obj;
    }
}
