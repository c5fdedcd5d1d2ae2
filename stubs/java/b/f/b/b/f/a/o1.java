// Stand-in for the Google Mobile Ads native ad image (shrunk name o1).
package b.f.b.b.f.a;

import android.graphics.drawable.Drawable;

public class o1 {
    public Drawable b_4;
}
