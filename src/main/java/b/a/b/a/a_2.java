package b.a.b.a;

import android.os.Bundle;

/**
 * Small helpers: a bundle holding one string, and strings joined into one.
 */
public final class a_2 {

    public static Bundle c(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static String a(int capacity, String... parts) {
        StringBuilder builder = new StringBuilder(capacity);
        for (String part : parts) builder.append(part);
        return builder.toString();
    }
}
