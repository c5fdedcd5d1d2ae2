// Stand-in for the billing library: the sku details listener.
package b.a.a.a;

import java.util.List;

public interface k_2 {
    void a(g_2 result, List<j_2> skuDetails);
}
