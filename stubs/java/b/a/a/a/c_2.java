// Stand-in for the billing library: the billing client.
package b.a.a.a;

public abstract class c_2 {
    public abstract void a(e_2 listener);
}
