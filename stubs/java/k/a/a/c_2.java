// Stand-in for EasyImage: turns picker results into files in the app's cache.
package k.a.a;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The file a camera shot was written to, null when none is pending. */
    public h_2 a;
    /** Folder name under the public Pictures directory for copies. */
    public String b_4;
    /** Whether several files may be picked. */
    public boolean c;
    /** Whether results are also copied to the public folder. */
    public boolean d;

    /** The last two arguments are taken as the caller passes them and not used here. */
    public c_2(Context context, String chooserTitle, String folderName, boolean copyToPublicFolder,
               boolean allowMultiple, boolean unusedFlag, Object unusedOption) {
        this.b_4 = folderName;
        this.c = allowMultiple;
        this.d = copyToPublicFolder;
    }

    /** Forgets the pending camera file. */
    public void a() {
        a = null;
    }

    /** Deletes the pending camera file, which was not used, and forgets it. */
    public void b() {
        if (a != null && a.c != null) a.c.delete();
        a = null;
    }

    /** A documents result. */
    public void b(Intent data, Activity activity, k.a.a.b_2 callback) {
        deliver(data, activity, callback, i_2.DOCUMENTS);
    }

    /** A gallery result. */
    public void a(Intent data, Activity activity, k.a.a.b_2 callback) {
        deliver(data, activity, callback, i_2.GALLERY);
    }

    /** A camera result: hands over the pending camera file. */
    public void a(Activity activity, k.a.a.b_2 callback) {
        h_2 file = a;
        if (file == null || file.c == null || !file.c.exists()) {
            callback.a(new d_2("No picture was returned from the camera.", null), i_2.CAMERA_IMAGE);
            return;
        }
        a = null;
        h_2[] files = {file};
        copyToPublicFolder(files, activity);
        callback.a(files, i_2.CAMERA_IMAGE);
    }

    private void deliver(Intent data, Activity activity, k.a.a.b_2 callback, i_2 source) {
        try {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty()) throw new d_2("No file was returned.", null);
            h_2[] files = new h_2[uris.size()];
            for (int i = 0; i < files.length; i++) files[i] = new h_2(uris.get(i), copy(activity, uris.get(i)));
            copyToPublicFolder(files, activity);
            callback.a(files, source);
        } catch (Throwable t) {
            callback.a(t, source);
        }
    }

    private static File copy(Context context, Uri uri) throws Exception {
        File file = File.createTempFile("picked_", null, context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new d_2("Unable to open " + uri, null);
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            file.delete();
            throw e;
        }
        return file;
    }

    private void copyToPublicFolder(h_2[] files, Activity activity) {
        if (!d) return;
        ArrayList<File> list = new ArrayList<>();
        for (h_2 f : files) list.add(f.c);
        new e_2(list, b_4, activity).run();
    }

    /** Holds the activity or fragment that starts the picker. */
    public static class a_2 {
        public final androidx.fragment.app.Fragment a;
        public final Activity b;
        public final android.app.Fragment c;

        public a_2(androidx.fragment.app.Fragment fragment, Activity activity, android.app.Fragment frameworkFragment, int kind) {
            this.a = fragment;
            this.b = activity;
            this.c = frameworkFragment;
        }
    }

    /** Builder: a chooser title, b folder name, c allow multiple, d the context. */
    public static class b_2 {
        public String a;
        public String b;
        public boolean c;
        public Context d;

        public b_2(Context context) {
            d = context;
            a = "";
            b = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            c = false;
        }
    }
}
