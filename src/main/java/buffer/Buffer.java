package buffer;

/**
 * In-memory sink holding its bytes in a circular ring of pooled segments. head is the first
 * segment and head.prev the tail.
 */
public final class Buffer implements Sink {
    Segment head;

    long size;

    /**
     * Moves byteCount bytes from the head of source to the tail of this buffer, relinking whole
     * segments and copying only when a partial segment fits into our tail.
     */
    @Override
    public void write(Buffer source, long byteCount) {
        if (byteCount < 0 || byteCount > source.size) {
            throw new IllegalArgumentException();
        }
        while (byteCount > 0) {
            if (byteCount < source.head.limit - source.head.pos) {
                Segment tail = head != null ? head.prev : null;
                // Same limit as Segment.writeTo: tail readable bytes plus the incoming ones.
                if (tail != null && tail.limit - tail.pos + byteCount <= 2048) {
                    source.head.writeTo(tail, (int) byteCount);
                    source.size -= byteCount;
                    size += byteCount;
                    return;
                }
                // Split off the prefix so a whole segment can be moved below.
                source.head = source.head.split((int) byteCount);
            }

            // Unlink the whole head segment from source and append it to our ring.
            Segment segmentToMove = source.head;
            long movedByteCount = segmentToMove.limit - segmentToMove.pos;
            source.head = segmentToMove.pop();
            if (head == null) {
                head = segmentToMove;
                head.next = head.prev = head;
            } else {
                head.prev.insertAfter(segmentToMove).compact();
            }
            source.size -= movedByteCount;
            size += movedByteCount;
            byteCount -= movedByteCount;
        }
    }

    /** Appends source, filling the tail segment before taking new ones from the pool. */
    public void write(byte[] source) {
        int offset = 0;
        while (offset < source.length) {
            if (head == null) {
                head = SegmentPool.INSTANCE.take();
                head.next = head.prev = head;
            } else if (head.prev.limit == 2048) {
                head.prev.insertAfter(SegmentPool.INSTANCE.take());
            }
            Segment tail = head.prev;
            int toCopy = Math.min(source.length - offset, 2048 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            tail.limit += toCopy;
            offset += toCopy;
            size += toCopy;
        }
    }

    /** Removes and returns all bytes, recycling every emptied segment. */
    public byte[] readByteArray() {
        byte[] result = new byte[(int) size];
        int offset = 0;
        while (head != null) {
            Segment segment = head;
            int byteCount = segment.limit - segment.pos;
            System.arraycopy(segment.data, segment.pos, result, offset, byteCount);
            offset += byteCount;
            head = segment.pop();
            SegmentPool.INSTANCE.recycle(segment);
        }
        size = 0;
        return result;
    }

    public long size() {
        return size;
    }

    // A memory buffer has nothing to flush or release.
    @Override
    public void flush() {
    }

    @Override
    public Timeout timeout() {
        return new Timeout();
    }

    @Override
    public void close() {
    }
}
