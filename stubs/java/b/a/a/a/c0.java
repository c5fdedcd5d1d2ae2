// Stand-in for the billing library: the acknowledge request; answers 0 on the main thread.
package b.a.a.a;

import java.util.concurrent.Callable;

public class c0 implements Callable<Void> {
    private final d_2 client;
    private final b_2 listener;

    public c0(d_2 client, a_2 params, b_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.main.post(() -> listener.a(u.m));
        return null;
    }
}
