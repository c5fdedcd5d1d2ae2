// Stand-in for the billing library: the plain buy intent request.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class p implements Callable<Bundle> {
    private final d_2 client;

    public p(d_2 client, String sku, String type) {
        this.client = client;
    }

    @Override
    public Bundle call() {
        return client.buy();
    }
}
