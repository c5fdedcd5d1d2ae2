// Stand-in for EasyImage's MediaFile: a picked file and the URI it came from.
package k.a.a;

import android.net.Uri;

import java.io.File;

public class h_2 {
    public final Uri b_4;
    public final File c;

    public h_2(Uri uri, File file) {
        this.b_4 = uri;
        this.c = file;
    }
}
