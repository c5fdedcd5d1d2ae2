// Stand-in for the billing library: the purchases updated listener.
package b.a.a.a;

import java.util.List;

public interface i_2 {
    void a(g_2 result, List<h_2> purchases);
}
