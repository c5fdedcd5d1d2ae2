// Stand-in for StorageChooser's array resources.
package b.c.a;

public final class c_2 {
    public static final int default_light = R.array.default_light;
}
