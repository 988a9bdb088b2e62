package us.dalneto.graphmachine.graph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class GraphEdgesTest {

    @Test
    void readsLittleEndianIntsFromThePositionAndLeavesTheBufferAlone() {
        // One byte before the position, two ints, and a trailing byte that fills no int.
        ByteBuffer bytes = ByteBuffer.wrap(new byte[] {7, 1, 0, 0, 0, 2, 1, 0, 0, 9}).position(1);
        assertArrayEquals(new int[] {1, 258}, GraphEdges.read(bytes).pairs());
        assertEquals(1, bytes.position());
        assertEquals(ByteOrder.BIG_ENDIAN, bytes.order());
    }

    @Test
    void writeRoundTripsAndOddLengthsAreRefused() {
        int[] pairs = {3, -1, 0, 70000};
        assertArrayEquals(pairs, GraphEdges.read(ByteBuffer.wrap(new GraphEdges(pairs).write())).pairs());
        assertThrows(IllegalArgumentException.class, () -> new GraphEdges(new int[3]));
    }
}
