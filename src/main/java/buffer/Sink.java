/*
 * Destination for bytes taken from a Buffer, with flushing, a timeout and closing.
 */
package buffer;

import java.io.Closeable;
import java.io.IOException;

public interface Sink extends Closeable {
    void write(Buffer source, long byteCount) throws IOException;

    void flush() throws IOException;

    Timeout timeout();

    @Override
    void close() throws IOException;
}
