// Stand-in for StorageChooser's opening of the folder dialog at a given path.
package b.c.a.s;

import android.os.Bundle;

import b.c.a.q.b_2;

public class a_2 {
    public static void a(String path, b.c.a.r.a_2 config) {
        b_2 dialog = new b_2();
        Bundle args = new Bundle();
        args.putString(b_2.PATH, path);
        dialog.setArguments(args);
        dialog.show(config.a, "storagechooser_dialog");
    }
}
