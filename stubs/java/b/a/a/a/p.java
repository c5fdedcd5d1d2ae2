// Stand-in for the billing library: the plain buy intent request.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class p implements Callable<Bundle> {
    private final d_2 client;
    private final String sku;

    public p(d_2 client, String sku, String type) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.buy(sku);
    }
}
