// Stand-in for the billing library: the client state listener (setup finished, disconnected).
package b.a.a.a;

public interface e_2 {
    void a(g_2 result);

    void a();
}
