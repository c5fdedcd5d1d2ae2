// Stand-in for the billing library: the buy intent request with extra params.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class n implements Callable<Bundle> {
    private final d_2 client;
    private final String sku;

    public n(d_2 client, int apiVersion, String sku, String type, Bundle extras) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.buy(sku);
    }
}
