/*
 * A byte string that reads a buffer's segments in place, without copying the bytes. It keeps each
 * segment's data array plus a directory of cumulative end offsets and start positions. The
 * constructor walks the segment list twice: once to count the segments covering byteCount bytes,
 * then to fill both arrays. It marks each of those segments shared, so writeTo will not compact an
 * array this object still reads. Reads turn a logical position into a segment with segmentIndex
 * and then into an index in that segment's array. Equality and hashing work segment by segment,
 * while text, hex and substring first copy everything into a flat ByteString.
 */
package buffer;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
  /**
   * Each entry is the segment's whole data array, so valid bytes start at the position stored in
   * the directory, not at zero.
   */
  public final transient byte[][] segments;

  // First half: cumulative end offset of each segment; second half: start position inside each segment's data.
  public final transient int[] directory;

  public SegmentedByteString(Buffer buffer, int byteCount) {
    super((byte[])null);
    Util.checkOffsetAndCount(buffer.size, 0L, (long)byteCount);
    Segment segment = buffer.head;
    int offset = 0;
    int segmentCount = 0;

    while (offset < byteCount) {
      // An empty segment inside the range breaks the directory's strictly rising ends, so it is
      // treated as an invariant breach.
      if (segment.limit == segment.pos) {
        throw new AssertionError("segment.limit == segment.pos");
      }

      offset += segment.limit - segment.pos;
      segmentCount++;
      segment = segment.next;
    }

    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    segment = buffer.head;
    offset = 0;
    int index = 0;

    while (offset < byteCount) {
      this.segments[index] = segment.data;
      offset += segment.limit - segment.pos;
      // Clamp on the last segment when it holds more than is needed: segments of 5000 and 5000
      // bytes with byteCount 7000 give ends 5000 and 7000.
      if (offset > byteCount) {
        offset = byteCount;
      }

      this.directory[index] = offset;
      // Start positions fill the second half, at segmentCount + index.
      this.directory[this.segments.length + index] = segment.pos;
      segment.shared = true;
      index++;
      segment = segment.next;
    }

  }

  @Override
  public ByteString substring(int beginIndex, int endIndex) {
    return this.toByteString().substring(beginIndex, endIndex);
  }

  public final int segmentIndex(int pos) {
    // The search runs over the cumulative ends for pos + 1. An exact hit means pos is the last
    // byte of that segment; otherwise the insertion point is the first segment whose end exceeds
    // pos. With ends [5000, 7000], pos 4999 finds 5000 at index 0, and pos 5000 inserts at index
    // 1.
    int found = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
    int result = found;
    if (found < 0) {
      result = ~found;
    }

    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    } else if (other instanceof ByteString) {
      ByteString byteString = (ByteString)other;
      // The size check comes first, so rangeEquals only runs on equal lengths; the result does not
      // depend on where either side is split.
      return byteString.size() == this.size() && this.rangeEquals(0, byteString, 0, this.size());
    } else {
      return false;
    }
  }

  @Override
  public String utf8() {
    return this.toByteString().utf8();
  }

  @Override
  public int hashCode() {
    // A stored zero is read as not yet computed, so a hash that really is 0 is recomputed on each
    // call.
    int result = this.hashCode;
    if (result != 0) {
      return result;
    } else {
      int segmentCount = this.segments.length;
      int index = 0;
      int segmentOffset = 0;
      result = 1;

      while (index < segmentCount) {
        byte[] data = this.segments[index];
        int pos = this.directory[segmentCount + index];
        int nextSegmentOffset = this.directory[index];
        // Segment length is the difference between consecutive cumulative ends; adding the start
        // pos gives the end index in the array.
        int limit = nextSegmentOffset - segmentOffset + pos;

        for (; pos < limit; ++pos) {
          // Bytes are folded in logical order, starting from 1, so the split points do not change
          // the result.
          result = result * 31 + data[pos];
        }

        ++index;
        segmentOffset = nextSegmentOffset;
      }

      this.hashCode = result;
      return result;
    }
  }

  @Override
  public String hex() {
    return this.toByteString().hex();
  }

  @Override
  public int size() {
    return this.directory[this.segments.length - 1];
  }

  @Override
  public ByteString toAsciiLowercase() {
    return this.toByteString().toAsciiLowercase();
  }

  @Override
  public byte[] toByteArray() {
    byte[] result = new byte[this.directory[this.segments.length - 1]];
    int segmentCount = this.segments.length;
    int segmentOffset = 0;

    for (int index = 0; index < segmentCount; ++index) {
      int pos = this.directory[segmentCount + index];
      // The difference between consecutive ends is this segment's byte count; the previous end is
      // where it lands in the result.
      int nextSegmentOffset = this.directory[index];
      System.arraycopy(this.segments[index], pos, result, segmentOffset, nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }

    return result;
  }

  @Override
  public String base64() {
    return this.toByteString().base64();
  }

  public final ByteString toByteString() {
    return new ByteString(this.toByteArray());
  }

  @Override
  public String toString() {
    return this.toByteString().toString();
  }

  @Override
  public byte getByte(int pos) {
    Util.checkOffsetAndCount((long)this.directory[this.segments.length - 1], (long)pos, 1L);
    int segment = this.segmentIndex(pos);
    int segmentOffset;
    if (segment == 0) {
      segmentOffset = 0;
    } else {
      // The previous segment's cumulative end is the logical index where this segment begins.
      segmentOffset = this.directory[segment - 1];
    }

    int[] directory = this.directory;
    byte[][] segments = this.segments;
    // With ends [5000, 7000] and starts [100, 0], pos 6000 falls in segment 1 at offset 1000 into
    // it, so array index 1000 is read.
    return segments[segment][pos - segmentOffset + directory[segments.length + segment]];
  }

  @Override
  public void write(Buffer buffer) {
    int segmentCount = this.segments.length;
    int index = 0;
    int segmentOffset = 0;

    while (index < segmentCount) {
      int pos = this.directory[segmentCount + index];
      int nextSegmentOffset = this.directory[index];
      // Each new segment points at the same array and is shared and not owner, so writeTo will
      // neither compact it nor write into it.
      Segment segment = new Segment(this.segments[index], pos, pos + nextSegmentOffset - segmentOffset, true, false);
      // An empty buffer gets a one-node circular list; otherwise pushing after head.prev appends
      // at the tail.
      if (buffer.head == null) {
        segment.prev = segment;
        segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.push(segment);
      }

      ++index;
      segmentOffset = nextSegmentOffset;
    }

    // After the loop, segmentOffset holds the total byte count.
    buffer.size += (long)segmentOffset;
  }

  @Override
  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset >= 0 && offset <= this.size() - byteCount) {
      int segment = this.segmentIndex(offset);

      while (byteCount > 0) {
        int segmentOffset;
        if (segment == 0) {
          segmentOffset = 0;
        } else {
          segmentOffset = this.directory[segment - 1];
        }

        // This reduces to directory[segment] - offset, the rest of the current segment, capped by
        // the bytes still to compare.
        int stepSize = Math.min(byteCount, segmentOffset + (this.directory[segment] - segmentOffset) - offset);
        int[] directory = this.directory;
        byte[][] segments = this.segments;
        int arrayOffset = offset - segmentOffset + directory[segments.length + segment];
        // Roles swap: the other string compares its own range against this segment's array.
        if (!other.rangeEquals(otherOffset, segments[segment], arrayOffset, stepSize)) {
          return false;
        }

        offset += stepSize;
        otherOffset += stepSize;
        byteCount -= stepSize;
        // Offset now equals the next segment's start, so every later step begins at offset zero
        // within its segment.
        ++segment;
      }

      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Unlike the ByteString overload, this also bounds-checks the other array.
    if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
      int segment = this.segmentIndex(offset);

      while (byteCount > 0) {
        int segmentOffset;
        if (segment == 0) {
          segmentOffset = 0;
        } else {
          segmentOffset = this.directory[segment - 1];
        }

        int stepSize = Math.min(byteCount, segmentOffset + (this.directory[segment] - segmentOffset) - offset);
        int[] directory = this.directory;
        byte[][] segments = this.segments;
        int arrayOffset = offset - segmentOffset + directory[segments.length + segment];
        if (!Util.arrayRangeEquals(segments[segment], arrayOffset, other, otherOffset, stepSize)) {
          return false;
        }

        offset += stepSize;
        otherOffset += stepSize;
        byteCount -= stepSize;
        ++segment;
      }

      return true;
    } else {
      return false;
    }
  }
}
