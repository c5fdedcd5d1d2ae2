/*
 * Checks that a SegmentedByteString built over a Buffer's segments acts like a plain ByteString of
 * the same bytes: size, byte access, equality, hashing, ranges, substrings and writing back. It
 * also checks that Segment links into a ring, moves bytes, splits into shared segments and
 * unlinks.
 */
package buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentedByteStringTest {
  private static byte[] bytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  private static ByteString plain(String text) {
    return new ByteString(bytes(text));
  }

  /** "hello world!" in three segments, the first starting at pos 2 of its array. */
  private static Buffer buffer() {
    // The array has two extra bytes in front, so this segment runs from pos 2 to limit 7 and
    // covers the five bytes of hello. Reads must start from pos, not from index 0.
    Segment head = new Segment(bytes("xxhello"), 2, 7, false, true);
    // A lone segment must point to itself before push. Push links the new segment after it and
    // returns that segment, so the chained push places "rld!" after " wo".
    head.next = head;
    head.prev = head;
    head.push(new Segment(bytes(" wo"), 0, 3, false, true))
        .push(new Segment(bytes("rld!"), 0, 4, false, true));
    Buffer buffer = new Buffer();
    buffer.head = head;
    // The size is set by hand and must match the segments: 5 + 3 + 4 = 12.
    buffer.size = 12;
    return buffer;
  }

  @Test
  public void snapshotOfSegmentsActsLikeByteStringOfSameBytes() {
    SegmentedByteString snapshot = new SegmentedByteString(buffer(), 12);
    ByteString same = plain("hello world!");

    assertEquals(12, snapshot.size());
    // Offset 6 falls in the second segment. Hello fills offsets 0 to 4 and the space is offset 5,
    // so 'w' is byte 1 of " wo".
    assertEquals('w', snapshot.getByte(6));
    assertArrayEquals(same.toByteArray(), snapshot.toByteArray());
    assertEquals(same, snapshot);
    assertEquals(snapshot, same);
    assertEquals(same.hashCode(), snapshot.hashCode());
    assertEquals("hello world!", snapshot.utf8());
  }

  @Test
  public void rangesAndSubstringsSpanSegments() {
    SegmentedByteString snapshot = new SegmentedByteString(buffer(), 12);

    // Six bytes from offset 4, "o worl", are compared with "so world" starting at its offset 1.
    // The compared range crosses all three segments.
    assertTrue(snapshot.rangeEquals(4, plain("so world"), 1, 6));
    assertTrue(snapshot.rangeEquals(4, bytes("o wor"), 0, 5));
    assertFalse(snapshot.rangeEquals(4, plain("o war"), 0, 5));
    // Offsets 10 to 12 reach past the 12 bytes, and this yields false rather than an exception.
    assertFalse(snapshot.rangeEquals(10, plain("d!?"), 0, 3));
    assertEquals(plain("lo wor"), snapshot.substring(3, 9));
  }

  @Test
  public void writesItsSegmentsBackIntoABuffer() {
    SegmentedByteString snapshot = new SegmentedByteString(buffer(), 12);
    Buffer out = new Buffer();
    plain(">").write(out);
    snapshot.write(out);

    // The total is one byte from the plain ByteString plus twelve from the segments.
    assertEquals(13, out.size);
    assertEquals(plain(">hello world!"), new SegmentedByteString(out, 13));
  }

  @Test
  public void offsetOutOfRangeThrows() {
    SegmentedByteString snapshot = new SegmentedByteString(buffer(), 12);

    // Offset 12 equals the size, one past the last byte, and a count of 13 is more than the buffer
    // holds. Both throw.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> snapshot.getByte(12));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> new SegmentedByteString(buffer(), 13));
  }

  @Test
  public void segmentsLinkSplitAndMoveBytes() {
    Segment first = new Segment(bytes("abc"), 0, 3, false, true);
    first.next = first;
    first.prev = first;
    Segment second = first.push(new Segment());
    assertSame(second, first.next);
    assertSame(first, second.next);

    // Moves the first two bytes, so first's pos advances to 2 and second's data holds "ab" up to
    // its limit.
    first.writeTo(second, 2);
    assertEquals(2, first.pos);
    assertEquals(plain("ab"), new ByteString(java.util.Arrays.copyOf(second.data, second.limit)));

    Segment shared = first.split();
    assertTrue(first.shared);
    assertSame(first.data, shared.data);
    // After split, first shares its array with the new segment, and writing into the shared
    // segment throws.
    assertThrows(IllegalArgumentException.class, () -> second.writeTo(shared, 1));

    assertSame(first, second.pop());
    assertSame(first, first.next);
  }
}
