// Stand-in for the billing library: a purchase (c its JSON).
package b.a.a.a;

import java.util.List;

import org.json.JSONObject;

public class h_2 {
    public final JSONObject c;

    public h_2(JSONObject json) {
        this.c = json;
    }

    // The purchases query result.
    public static class a_2 {
        public final g_2 b;
        public final List<h_2> a;

        public a_2(g_2 result, List<h_2> purchases) {
            this.b = result;
            this.a = purchases;
        }
    }
}
