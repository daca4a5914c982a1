package buffer;

/** Deadline policy for a sink; this in-memory package never times out. */
public class Timeout {
}
