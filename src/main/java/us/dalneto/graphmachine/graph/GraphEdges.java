package us.dalneto.graphmachine.graph;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Every edge of the class graph, stored as a flat array of packed int pairs.
 *
 * Both indices address {@link GraphData#nodes()}.
 */
public record GraphEdges(int[] pairs) {

    /**
     * Two ints of four bytes each per edge.
     */
    public static final int BYTES_PER_EDGE = 8;

    public GraphEdges {
        // Each edge needs both of its ends, so a trailing unpaired index cannot be read.
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("Edge array has an odd length: " + pairs.length);
        }
    }

    /** How many edges this holds. */
    public int count() {
        return pairs.length / 2;
    }

    /** Node index at one end of edge {@code e}. */
    public int nodeA(int e) {
        return pairs[e * 2];
    }

    /** Node index at the other end of edge {@code e}. */
    public int nodeB(int e) {
        return pairs[e * 2 + 1];
    }

    /** Reads the pair array from a buffer of little-endian {@code int}s. */
    public static GraphEdges read(ByteBuffer bytes) {
        // The duplicate leaves the caller's buffer position and byte order unchanged.
        ByteBuffer buffer = bytes.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // Up to three trailing bytes that do not fill an int are ignored.
        int[] pairs = new int[buffer.remaining() / Integer.BYTES];
        buffer.asIntBuffer().get(pairs);
        return new GraphEdges(pairs);
    }

    /** The pairs as little-endian raw bytes. */
    public byte[] write() {
        ByteBuffer buffer = ByteBuffer.allocate(pairs.length * Integer.BYTES)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(pairs);
        return buffer.array();
    }
}
