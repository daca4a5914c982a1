/*
 * Tests Segment.split, compact and writeTo, then Buffer's moving write, on the edge cases that
 * decide which branch runs. The helpers build segments whose byte at offset i holds the value i.
 * They link them into circular rings the way Buffer does, so every misplaced copy or link shows up
 * in the asserted bytes.
 */
package buffer;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class BufferTest {
    // Bytes start, start + 1, ... so any shift or misplaced copy shows up.
    static byte[] bytes(int start, int count) {
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) result[i] = (byte) (start + i);
        return result;
    }

    /**
     * The readable range is pos to limit. For example, segment(48, 2048) holds 2000 readable bytes
     * whose values match their offsets.
     */
    static Segment segment(int pos, int limit) {
        Segment segment = new Segment();
        System.arraycopy(bytes(0, limit), 0, segment.data, 0, limit);
        segment.pos = pos;
        segment.limit = limit;
        return segment;
    }

    /**
     * The first segment becomes a one-element ring pointing at itself. Each later one is inserted
     * after the previous, since insertAfter gives back the inserted segment.
     */
    static Segment ring(Segment first, Segment... rest) {
        first.next = first.prev = first;
        Segment tail = first;
        for (Segment s : rest) tail = tail.insertAfter(s);
        return first;
    }

    static byte[] readable(Segment s) {
        return Arrays.copyOfRange(s.data, s.pos, s.limit);
    }

    @Test
    public void splitSmallPrefixCopiesItIntoNewSegmentBefore() {
        Segment seg = ring(segment(0, 100));
        // Splitting off 30 of 100 bytes gives a new segment holding bytes 0 to 29, linked before
        // seg. seg keeps bytes 30 to 99 by moving pos.
        Segment prefix = seg.split(30);
        assertNotSame(seg, prefix);
        assertArrayEquals(bytes(0, 30), readable(prefix));
        assertEquals(30, seg.pos);
        assertEquals(100, seg.limit);
        assertSame(seg, prefix.next);
        assertSame(prefix, seg.next);
    }

    @Test
    public void splitLargePrefixKeepsThisAndMovesTailAfter() {
        Segment seg = ring(segment(0, 100));
        // An 80-byte prefix keeps seg as the returned segment with its limit cut to 80. The
        // trailing 20 bytes go into a new segment after it, starting at pos 0.
        assertSame(seg, seg.split(80));
        assertEquals(80, seg.limit);
        Segment tail = seg.next;
        assertArrayEquals(bytes(80, 20), readable(tail));
        assertEquals(0, tail.pos);
        assertSame(seg, tail.next);
        assertSame(tail, seg.prev);
    }

    @Test
    public void splitRefusesEmptyHalf() {
        Segment seg = ring(segment(10, 100));
        assertThrows(IllegalArgumentException.class, () -> seg.split(0));
        // The segment has 90 readable bytes (100 minus 10), so a split of 0 or of 90 would leave
        // one half empty.
        assertThrows(IllegalArgumentException.class, () -> seg.split(90));
    }

    @Test
    public void compactMergesOnlyWhenPrevHasRoom() {
        // 2000 + 48 fills prev exactly; 2000 + 49 is one byte too many.
        Segment prev = ring(segment(48, 2048), segment(0, 48));
        // prev holds 2000 readable bytes and the next segment holds 48, which is exactly the room
        // left. compact merges them and unlinks the merged segment, leaving prev alone in the
        // ring.
        prev.next.compact();
        assertSame(prev, prev.next);
        assertEquals(2048, prev.limit - prev.pos);

        Segment full = ring(segment(48, 2048), segment(0, 49));
        Segment last = full.next;
        // 49 bytes do not fit, so both segments stay linked and keep their bytes.
        last.compact();
        assertSame(last, full.next);
        assertEquals(49, last.limit);
        assertEquals(2000, full.limit - full.pos);
    }

    @Test
    public void compactRefusesLoneSegment() {
        Segment seg = ring(segment(0, 10));
        // In a one-segment ring the previous segment is the segment itself, so there is nothing to
        // merge into.
        assertThrows(IllegalStateException.class, seg::compact);
    }

    @Test
    public void writeToRefusesMoreThanSinkCanHold() {
        Segment sink = segment(0, 2000);
        // 2000 readable bytes plus 49 makes 2049, one more than a segment holds.
        assertThrows(IllegalArgumentException.class, () -> segment(0, 49).writeTo(sink, 49));
    }

    @Test
    public void writeToShiftsSinkBytesToZeroWhenTheyDoNotFitAfterLimit() {
        Segment sink = segment(1000, 2000);
        Segment source = segment(0, 100);
        // The sink's 1000 bytes sit at offsets 1000 to 1999, so 100 more would end at 2100. The
        // sink's bytes therefore move down to 0 first, and the new ones land at offsets 1000 to
        // 1099.
        source.writeTo(sink, 100);
        assertEquals(0, sink.pos);
        assertEquals(1100, sink.limit);
        assertArrayEquals(bytes(1000, 1000), Arrays.copyOfRange(sink.data, 0, 1000));
        assertArrayEquals(bytes(0, 100), Arrays.copyOfRange(sink.data, 1000, 1100));
        assertEquals(100, source.pos);
    }

    @Test
    public void moveAcrossSegments() {
        Buffer source = new Buffer();
        // 6000 bytes fill segments of 2048, 2048 and 1904 bytes.
        source.write(bytes(0, 6000));
        Buffer sink = new Buffer();
        // Three segments reach the sink, so appending anywhere but the tail shows up.
        sink.write(source, 5000);
        assertEquals(5000, sink.size());
        assertEquals(1000, source.size());
        // 5000 is 2048 + 2048 + 904. Two whole segments are relinked, and 904 bytes are split off
        // the third, because the sink's full tail has no room for them.
        assertArrayEquals(bytes(0, 5000), sink.readByteArray());
        assertArrayEquals(bytes(5000, 1000), source.readByteArray());
    }

    @Test
    public void partialMoveCopiesIntoTailWithRoom() {
        Buffer source = new Buffer();
        source.write(bytes(10, 100));
        Buffer sink = new Buffer();
        sink.write(bytes(0, 10));
        // 30 is less than the 100 bytes in the source head, and the sink's tail has 10 + 30 bytes
        // of room. The bytes are therefore copied, and the sink stays one segment.
        sink.write(source, 30);
        assertSame(sink.head, sink.head.next);
        assertEquals(40, sink.size());
        assertEquals(70, source.size());
        assertArrayEquals(bytes(0, 40), sink.readByteArray());
        assertArrayEquals(bytes(40, 70), source.readByteArray());
    }

    @Test
    public void moveRefusesMoreThanSourceHolds() {
        Buffer source = new Buffer();
        source.write(bytes(0, 10));
        // 11 is more than the 10 bytes held, so the check throws before anything moves, and the
        // source keeps its size.
        assertThrows(IllegalArgumentException.class, () -> new Buffer().write(source, 11));
        assertEquals(10, source.size());
    }
}
