// Stand-in for the billing library: the subscription update buy intent request.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class m implements Callable<Bundle> {
    private final d_2 client;
    private final String sku;

    public m(d_2 client, f_2 params, String sku) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.buy(sku);
    }
}
