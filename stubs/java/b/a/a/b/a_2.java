// Stand-in for the billing library: its logging and bundle helper.
package b.a.a.b;

import android.os.Bundle;
import android.util.Log;

public class a_2 {
    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    public static int b(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        if (bundle.containsKey("RESPONSE_CODE"))
            return bundle.getInt("RESPONSE_CODE");
        // Without a response code this gives 6; the billing library assumes 0 instead.
        b(tag, "No response code in the bundle.");
        return 6;
    }

    public static String a(Bundle bundle, String tag) {
        if (bundle == null)
            return "";
        String message = bundle.getString("DEBUG_MESSAGE");
        return message != null ? message : "";
    }
}
