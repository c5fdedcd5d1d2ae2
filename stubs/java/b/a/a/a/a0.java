// Stand-in for the billing library: the sku details query timeout.
package b.a.a.a;

public class a0 implements Runnable {
    private final k_2 listener;

    public a0(k_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.o, null);
    }
}
