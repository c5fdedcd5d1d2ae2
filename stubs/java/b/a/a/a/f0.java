// Stand-in for the billing library: the acknowledge timeout.
package b.a.a.a;

public class f0 implements Runnable {
    private final b_2 listener;

    public f0(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.o);
    }
}
