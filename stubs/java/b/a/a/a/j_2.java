// Stand-in for the billing library: the sku details (b its JSON).
package b.a.a.a;

import org.json.JSONObject;

public class j_2 {
    public final JSONObject b;

    public j_2(JSONObject json) {
        this.b = json;
    }

    public String a() {
        return b.has("packageName") ? b.optString("packageName") : null;
    }
}
