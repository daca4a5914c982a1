/*
 * Process-wide free list of segments, linked through next and capped at 64 KiB, so 32 segments;
 * take reuses the head or allocates outside the lock, and recycle accepts only unlinked segments,
 * resetting pos and limit, and drops them once the cap is reached.
 */
package buffer;

final class SegmentPool {
    static final SegmentPool INSTANCE = new SegmentPool();

    private static final long MAX_BYTE_COUNT = 64 * 1024;

    private Segment head;

    long byteCount;

    private SegmentPool() {
    }

    Segment take() {
        synchronized (this) {
            if (head != null) {
                Segment result = head;
                head = result.next;
                result.next = null;
                byteCount -= 2048;
                return result;
            }
        }
        return new Segment();
    }

    void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }

        synchronized (this) {
            if (byteCount + 2048 > MAX_BYTE_COUNT) return;
            byteCount += 2048;

            segment.next = head;
            segment.pos = 0;
            segment.limit = 0;
            head = segment;
        }
    }
}
