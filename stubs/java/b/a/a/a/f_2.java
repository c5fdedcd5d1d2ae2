// Stand-in for the billing library: the billing flow params.
package b.a.a.a;

public class f_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public j_2 g;
    public boolean h;
}
