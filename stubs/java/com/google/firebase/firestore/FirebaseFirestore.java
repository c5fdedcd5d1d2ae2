// Stand-in for Firebase Firestore: documents are local JSON files <dir>/<collection>/<doc>.json.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** The directory that holds the collections: system property firestore.dir. */
    static File root() {
        String dir = System.getProperty("firestore.dir");
        if (dir == null) dir = System.getProperty("java.io.tmpdir") + "/firestore";
        return new File(dir);
    }

    public CollectionReference collection(String collection) {
        return new CollectionReference(collection);
    }

    public static class CollectionReference {
        private final String name;

        CollectionReference(String name) {
            this.name = name;
        }

        public DocumentReference document(String document) {
            // No path check is made: a slash in the id nests folders, where the library rejects a
            // path that does not name a document.
            return new DocumentReference(new File(new File(root(), name), document + ".json"));
        }
    }

    public static class DocumentReference {
        private final File file;

        DocumentReference(File file) {
            this.file = file;
        }

        /** Reads the document on a background thread. */
        public Task<DocumentSnapshot> get() {
            TaskCompletionSource<DocumentSnapshot> task = new TaskCompletionSource<>();
            new Thread(() -> {
                if (!file.exists()) {
                    task.setResult(new DocumentSnapshot(null));
                    return;
                }
                JsonElement json;
                try {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    json = JsonParser.parseString(text);
                    if (!json.isJsonObject()) throw new IllegalArgumentException("Not a JSON object: " + file);
                } catch (Exception e) {
                    task.setException(e);
                    return;
                }
                task.setResult(new DocumentSnapshot(json));
            }, "firestore-get").start();
            return task.getTask();
        }
    }
}
