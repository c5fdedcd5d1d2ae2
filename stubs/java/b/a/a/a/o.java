// Stand-in for the billing library: the owned purchases query.
package b.a.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class o implements Callable<h_2.a_2> {
    private final d_2 client;
    private final String type;

    public o(d_2 client, String type) {
        this.client = client;
        this.type = type;
    }

    @Override
    public h_2.a_2 call() {
        List<h_2> purchases = new ArrayList<>();
        // Gives at most one granted purchase, always OK; the library asks the store service.
        JSONObject owned = client.owned();
        if (owned != null && "inapp".equals(type))
            purchases.add(new h_2(owned));
        return new h_2.a_2(u.m, purchases);
    }
}
