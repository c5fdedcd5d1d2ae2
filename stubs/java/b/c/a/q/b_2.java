// Stand-in for StorageChooser's dialog: lists the folders of a directory, default external storage.
package b.c.a.q;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import b.c.a.i_2;
import b.c.a.m;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 extends DialogFragment {
    public static final String PATH = "path";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = getArguments() != null ? getArguments().getString(PATH) : null;
        File dir = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        File[] found = dir.listFiles(File::isDirectory);
        List<File> folders = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        folders.sort((x, y) -> x.getName().compareToIgnoreCase(y.getName()));
        List<String> names = new ArrayList<>();
        for (File folder : folders) names.add(folder.getName());

        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        // Tapping a folder picks it and closes the dialog at once, whereas StorageChooser opens
        // the tapped folder so the user can browse deeper.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (m.e != null) m.e.a(folders.get(position).getAbsolutePath());
            dismiss();
        });

        Dialog dialog = m.c != null ? m.c : new Dialog(getActivity(), i_2.DialogTheme);
        dialog.setContentView(list);
        return dialog;
    }
}
