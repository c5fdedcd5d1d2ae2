// Stand-in for the billing library: the acknowledge listener.
package b.a.a.a;

public interface b_2 {
    void a(g_2 result);
}
