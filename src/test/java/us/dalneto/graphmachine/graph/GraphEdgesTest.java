/*
 * Checks that GraphEdges reads node-id pairs as little-endian ints and rejects an odd number of
 * ints.
 */
package us.dalneto.graphmachine.graph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class GraphEdgesTest {

    @Test
    void readsLittleEndianIntPairsAndRefusesAnOddCount() {
        // The bytes 2, 1, 0, 0 read little-endian give 2 + 1 × 256 = 258.
        assertArrayEquals(new int[] {1, 258}, GraphEdges.read(ByteBuffer.wrap(new byte[] {1, 0, 0, 0, 2, 1, 0, 0})).pairs());
        // Three ints cannot form pairs.
        assertThrows(IllegalArgumentException.class, () -> new GraphEdges(new int[3]));
    }
}
