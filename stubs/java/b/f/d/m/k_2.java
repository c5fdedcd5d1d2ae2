// Stand-in for Firebase Firestore: documents are local JSON files <dir>/<collection>/<doc>.json.
package b.f.d.m;

import b.f.b.b.k.c0;
import b.f.b.b.k.g_2;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class k_2 {
    private static final k_2 instance = new k_2();

    public static k_2 b() {
        return instance;
    }

    /** The directory that holds the collections: system property firestore.dir. */
    static File root() {
        String dir = System.getProperty("firestore.dir");
        if (dir == null) dir = System.getProperty("java.io.tmpdir") + "/firestore";
        return new File(dir);
    }

    public Collection a(String collection) {
        return new Collection(collection);
    }

    public static class Collection {
        private final String name;

        Collection(String name) {
            this.name = name;
        }

        public Document a(String document) {
            return new Document(new File(new File(root(), name), document + ".json"));
        }
    }

    public static class Document {
        private final File file;

        Document(File file) {
            this.file = file;
        }

        /** Reads the document on a background thread. */
        public g_2<h_2> a() {
            c0<h_2> task = new c0<>();
            new Thread(() -> {
                if (!file.exists()) {
                    task.setResult(new h_2(null));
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
                task.setResult(new h_2(json));
            }, "firestore-get").start();
            return task;
        }
    }
}
