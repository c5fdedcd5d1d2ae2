// Stand-in for StorageChooser's style resources.
package b.c.a;

public final class i_2 {
    public static final int DialogTheme = R.style.DialogTheme;
}
