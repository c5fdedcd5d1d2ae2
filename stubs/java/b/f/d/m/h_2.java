// Stand-in for Firebase Firestore's DocumentSnapshot.
package b.f.d.m;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class h_2 {
    private final JsonElement data;

    /** data is null for a document that does not exist. */
    public h_2(JsonElement data) {
        this.data = data;
    }

    /** Whether the document exists. */
    public boolean a() {
        return data != null;
    }

    /** The document mapped to the class with Gson, null when it does not exist. */
    public <T> T a(Class<T> type) {
        return data == null ? null : new Gson().fromJson(data, type);
    }
}
