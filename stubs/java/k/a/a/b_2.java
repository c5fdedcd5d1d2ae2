// Stand-in for EasyImage's Callbacks: receives the picked files or the error.
package k.a.a;

public abstract class b_2 {
    public abstract void a(h_2[] files, i_2 source);

    public abstract void a(Throwable error, i_2 source);
}
