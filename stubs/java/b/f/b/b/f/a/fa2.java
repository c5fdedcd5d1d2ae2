// Stand-in for the Google Mobile Ads request builder (shrunk name fa2).
package b.f.b.b.f.a;

import android.content.Context;

public class fa2 {
    /** The request to send for the given context. */
    public static gd2 a(Context context, gd2 request) {
        return request;
    }
}
