// Stand-in for StorageChooser's default cancel listener.
package b.c.a;

import android.util.Log;

public class k_2 implements m.OnCancelListener {
    private final m chooser;

    public k_2(m chooser) {
        this.chooser = chooser;
    }

    @Override
    public void a() {
        Log.d("StorageChooser", "Cancelled in " + chooser.b);
    }
}
