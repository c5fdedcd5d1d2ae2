// Stand-in for StorageChooser's Config: the options the caller sets.
package b.c.a.r;

import android.app.FragmentManager;

public class a_2 {
    public FragmentManager a;
    public boolean b;
    public boolean c;
    public int d;
    public boolean e;
    public boolean f;
    public boolean g;
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean k;
    public boolean l;
    public boolean m;
    public String o;
    public String p;
    public int[] q;
    public String r;
}
