// Shows Buffer.write(source, byteCount) moving 2500 of 3000 bytes, more than one 2048-byte
// segment, into a second buffer. Run: java -cp target/classes examples/BufferExample.java
import buffer.Buffer;

public class BufferExample {
    public static void main(String[] args) {
        String original = "0123456789".repeat(300);
        Buffer source = new Buffer();
        source.write(original.getBytes());
        Buffer sink = new Buffer();
        sink.write(source, 2500);

        String sinkText = print("sink", sink);
        String sourceText = print("source", source);
        System.out.println("sink + source equals the original 3000 bytes: "
                + original.equals(sinkText + sourceText));
    }

    // Prints the size and the first and last 10 bytes; reading empties the buffer.
    static String print(String name, Buffer buffer) {
        long size = buffer.size();
        String text = new String(buffer.readByteArray());
        System.out.println(name + ": size " + size + ", first 10 \"" + text.substring(0, 10)
                + "\", last 10 \"" + text.substring(text.length() - 10) + "\"");
        return text;
    }
}
