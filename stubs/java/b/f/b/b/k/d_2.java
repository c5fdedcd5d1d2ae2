// Stand-in for the Tasks library's OnFailureListener.
package b.f.b.b.k;

public interface d_2 {
    void a(Exception e);
}
