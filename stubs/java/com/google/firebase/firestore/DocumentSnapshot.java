// Stand-in for Firebase Firestore's DocumentSnapshot.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DocumentSnapshot {
    private final JsonElement data;

    /** data is null for a document that does not exist. */
    public DocumentSnapshot(JsonElement data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The document mapped to the class with Gson, null when it does not exist. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : new Gson().fromJson(data, type);
    }
}
