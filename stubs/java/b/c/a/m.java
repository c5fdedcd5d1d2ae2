// Stand-in for StorageChooser: holds the chooser's configuration, dialog and listeners.
package b.c.a;

import android.app.Activity;
import android.app.Dialog;

import java.util.List;

public class m {
    /** Called with the absolute path of the chosen folder. */
    public interface OnSelectListener {
        void a(String path);
    }

    /** Called when the chooser is left without a choice. */
    public interface OnCancelListener {
        void a();
    }

    /** Called with the absolute paths of several chosen folders. */
    public interface OnMultipleSelectListener {
        void a(List<String> paths);
    }

    public static Dialog c;
    public static b.c.a.r.a_2 d;
    public static OnSelectListener e;
    public static OnCancelListener f;
    public static OnMultipleSelectListener g;
    /** A preset path to open the chooser at. */
    public static String h;

    public Activity b;

    public m(Activity activity, b.c.a.r.a_2 config) {
        b = activity;
        d = config;
    }
}
