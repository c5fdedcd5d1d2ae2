// Stand-in for the billing library: the sku details query; answers each requested sku and calls the listener on the main thread.
package b.a.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class y implements Callable<Void> {
    private final d_2 client;
    private final String type;
    private final ArrayList<String> skus;
    private final k_2 listener;

    public y(d_2 client, String type, ArrayList<String> skus, String unused, k_2 listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<j_2> details = new ArrayList<>();
        for (String sku : skus) {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("title", sku);
            details.add(new j_2(json));
        }
        client.main.post(() -> listener.a(u.m, details));
        return null;
    }
}
