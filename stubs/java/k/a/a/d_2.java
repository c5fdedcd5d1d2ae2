// Stand-in for EasyImage's exception type.
package k.a.a;

public class d_2 extends Exception {
    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
