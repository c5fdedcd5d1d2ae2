/*
 * Segment holds a slice of a byte array between pos and limit and is linked to its neighbours in a
 * circular doubly linked list. Segments made by split share one data array. The shared flag blocks
 * compaction of that array, and only a segment marked owner may take bytes in writeTo. writeTo
 * moves bytes from this segment's readable range to the sink's tail, compacting the sink first
 * when the tail lacks room.
 */
package buffer;

public final class Segment {
  public final byte[] data;
  public int pos;
  public int limit;
  public boolean shared;
  public boolean owner;
  public Segment next;
  public Segment prev;

  public Segment() {
    // A fresh segment owns a private 8192-byte array, the same capacity writeTo checks against.
    this.data = new byte[8192];
    this.owner = true;
    this.shared = false;
  }

  public final Segment push(Segment segment) {
    segment.prev = this;
    segment.next = this.next;
    // The new node's links are set before this.next changes, so the old successor can still be
    // reached and pointed back at it.
    this.next.prev = segment;
    this.next = segment;
    return segment;
  }

  public final Segment pop() {
    // A segment linked only to itself yields null, telling the caller the list is now empty.
    Segment result = this.next != this ? this.next : null;
    this.prev.next = this.next;
    this.next.prev = this.prev;
    this.next = null;
    this.prev = null;
    return result;
  }

  public final Segment split() {
    // Both segments read the same array, so marking this one shared makes writeTo refuse to
    // compact bytes the copy still sees.
    this.shared = true;
    return new Segment(this.data, this.pos, this.limit, true, false);
  }

  public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  public final void writeTo(Segment sink, int byteCount) {
    if (!sink.owner) {
      throw new IllegalArgumentException();
    } else {
      if (sink.limit + byteCount > 8192) {
        if (sink.shared) {
          throw new IllegalArgumentException();
        }

        // Compaction only helps if the live bytes plus the new ones fit: pos 4000, limit 8000 and
        // byteCount 3000 give 7000, which fits after moving.
        if (sink.limit + byteCount - sink.pos > 8192) {
          throw new IllegalArgumentException();
        }

        // Compact the sink's bytes to the front to make room.
        System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
        sink.limit -= sink.pos;
        sink.pos = 0;
      }

      System.arraycopy(this.data, this.pos, sink.data, sink.limit, byteCount);
      sink.limit += byteCount;
      this.pos += byteCount;
    }
  }
}
