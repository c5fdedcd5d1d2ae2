// Stand-in for StorageChooser's default multiple-select listener.
package b.c.a;

import android.util.Log;

import java.util.List;

public class l implements m.OnMultipleSelectListener {
    private final m chooser;

    public l(m chooser) {
        this.chooser = chooser;
    }

    @Override
    public void a(List<String> paths) {
        Log.d("StorageChooser", "Selected " + paths + " in " + chooser.b);
    }
}
