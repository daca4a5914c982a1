/*
 * Fixed 2048-byte chunks linked in a circular doubly linked list, each readable from pos to limit.
 * split takes a pooled segment to cut bytes off, and compact merges a segment into its predecessor
 * and returns it to SegmentPool.
 */
package buffer;

final class Segment {
    int pos;

    int limit;

    Segment next;

    Segment prev;

    final byte[] data = new byte[2048];

    /**
     * Unlinks this segment and returns its successor, or null when it linked only to itself; both
     * links end null, which recycle requires.
     */
    public Segment pop() {
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    public Segment insertAfter(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    /**
     * E.g. pos 0, limit 100: split(30) moves bytes 0..30 into a new segment placed before this and
     * returns it, while split(60) moves bytes 60..100 into one placed after and returns this;
     * byteCount must be below the readable count.
     */
    public Segment split(int byteCount) {
        int segmentRemain = limit - pos - byteCount;
        if (byteCount <= 0 || segmentRemain <= 0) {
            throw new IllegalArgumentException();
        }

        Segment result;
        if (byteCount < segmentRemain) {
            result = SegmentPool.INSTANCE.take();

            System.arraycopy(data, pos, result.data, result.pos, byteCount);
            pos += byteCount;
            result.limit += byteCount;
            prev.insertAfter(result);
        } else {
            result = SegmentPool.INSTANCE.take();

            System.arraycopy(data, pos + byteCount, result.data, result.pos, segmentRemain);
            limit -= segmentRemain;
            result.limit += segmentRemain;
            insertAfter(result);
            result = this;
        }
        return result;
    }

    public void compact() {
        if (prev == this) {
            throw new IllegalStateException();
        }

        int byteCount = limit - pos;
        int availableByteCount = 2048 - (prev.limit - prev.pos);
        if (byteCount > availableByteCount) {
            return;
        }
        writeTo(prev, byteCount);//write my data to previous segment.
        pop();//remove me from segment chain.
        SegmentPool.INSTANCE.recycle(this);//as I am extracted from segment chain, recycle me.
    }

    public void writeTo(Segment sink, int byteCount) {
        int sinkAvailableByteCount = sink.limit - sink.pos;
        if (sinkAvailableByteCount + byteCount > 2048) {
            throw new IllegalArgumentException();
        }
        // Shifts the sink's bytes to index 0 when its tail lacks room: sink pos 1000, limit 2000,
        // plus 500 bytes ends as 0..1500.
        if (sink.limit + byteCount > 2048) {
            //compact sink size;
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }
        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }
}
