// Stand-in for StorageChooser's default select listener.
package b.c.a;

import android.util.Log;

public class j_2 implements m.OnSelectListener {
    private final m chooser;

    public j_2(m chooser) {
        this.chooser = chooser;
    }

    @Override
    public void a(String path) {
        Log.d("StorageChooser", "Selected " + path + " in " + chooser.b);
    }
}
