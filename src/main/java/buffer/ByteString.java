/*
 * Wraps a byte array as a value with UTF-8, hex and base64 views, range comparisons and slicing.
 * It can also append its bytes to a Buffer's circular segment list as a single segment. Equality
 * and the hash code follow the bytes, and the hash is computed on first use and then cached.
 */
package buffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes.
 */
public class ByteString {
  final byte[] data;

  /** Cached hash code; 0 until computed. */
  transient int hashCode;

  public ByteString(byte[] data) {
    this.data = data;
  }

  /** The bytes decoded as UTF-8. */
  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  /** The bytes in lowercase hex. */
  public String hex() {
    StringBuilder hex = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // Each byte gives two digits, high nibble first; masking with 0xf drops sign extension, so
      // byte -1 gives "ff".
      hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return hex.toString();
  }

  /** The bytes in base64. */
  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  /** A copy with the ASCII letters A-Z lowercased. */
  public ByteString toAsciiLowercase() {
    byte[] lower = data.clone();
    for (int i = 0; i < lower.length; i++) {
      // Only ASCII capitals change; bytes of multi-byte UTF-8 characters are negative in Java and
      // stay as they are.
      if (lower[i] >= 'A' && lower[i] <= 'Z') {
        lower[i] += 'a' - 'A';
      }
    }
    return new ByteString(lower);
  }

  public ByteString substring(int beginIndex, int endIndex) {
    // endIndex is exclusive, so equal indices give an empty ByteString and (0, size) copies
    // everything.
    if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
      throw new IllegalArgumentException(
          "beginIndex=" + beginIndex + " endIndex=" + endIndex + " size=" + data.length);
    }
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /** Appends these bytes to the buffer as one shared segment. */
  public void write(Buffer buffer) {
    // Empty data adds no segment, so this method never puts a zero-length segment into the buffer.
    if (data.length == 0) {
      return;
    }
    Segment segment = new Segment(data, 0, data.length, true, false);
    // An empty buffer gets the segment as a one-element ring pointing to itself; otherwise it is
    // handed to push on the tail, which is head.prev.
    if (buffer.head == null) {
      segment.prev = segment;
      segment.next = segment;
      buffer.head = segment;
    } else {
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Bounds are checked before comparing, so an out-of-range request returns false instead of
    // throwing; writing offset <= length - byteCount avoids overflowing offset + byteCount.
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof ByteString && ((ByteString) other).size() == data.length
        && ((ByteString) other).rangeEquals(0, data, 0, data.length);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // A hash that really is 0 is recomputed on every call; the result is the same, only the
    // caching is lost.
    if (result == 0) {
      result = Arrays.hashCode(data);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    return "[size=" + data.length + " hex=" + hex() + "]";
  }
}
