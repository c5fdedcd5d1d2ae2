/*
 * Static checks shared by the buffer classes: a bounds check for an offset and a count, and a
 * byte-by-byte range comparison.
 */
package buffer;

public final class Util {
  private Util() {
  }

  /** Throws when [offset, offset + byteCount) does not lie within [0, size). */
  public static void checkOffsetAndCount(long size, long offset, long byteCount) {
    // size - offset < byteCount sidesteps the overflow that offset + byteCount could hit with
    // large longs.
    if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException(
          String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
    }
  }

  public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (a[i + aOffset] != b[i + bOffset]) {
        return false;
      }
    }
    return true;
  }
}
