// Stand-in for EasyImage's copy of picked files into the public Pictures/<folder> directory.
package k.a.a;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class e_2 implements Runnable {
    private final ArrayList<File> files;
    private final String folder;

    /** The activity is taken as the caller passes it and not used here. */
    public e_2(ArrayList<File> files, String folder, Activity activity) {
        this.files = files;
        this.folder = folder;
    }

    @Override
    public void run() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        for (File file : files) {
            try {
                Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                android.util.Log.e("EasyImage", "Copy to " + dir + " failed", e);
            }
        }
    }
}
