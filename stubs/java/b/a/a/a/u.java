// Stand-in for the billing library: the constant billing results.
package b.a.a.a;

public class u {
    public static final g_2 b_4 = r(-2, "Feature not supported.");
    public static final g_2 g = r(5, "SKU type can't be empty.");
    public static final g_2 h = r(-2, "Extra params not supported.");
    public static final g_2 i = r(5, "Invalid purchase token.");
    public static final g_2 j = r(6, "An internal error occurred.");
    public static final g_2 k = r(5, "SKU can't be null.");
    public static final g_2 l = r(5, "SKU type can't be null.");
    public static final g_2 m = r(0, "");
    public static final g_2 n = r(-1, "Service disconnected.");
    public static final g_2 o = r(-3, "Timeout communicating with service.");
    public static final g_2 p = r(-2, "Subscriptions not supported.");
    public static final g_2 q = r(-2, "Subscriptions update not supported.");

    private static g_2 r(int code, String message) {
        g_2.a_2 builder = g_2.a();
        builder.a = code;
        builder.b = message;
        return builder.a();
    }
}
