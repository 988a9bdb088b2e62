/*
 * Drives GraphGpuBuffers without a game. beginUpload takes a view, and uploadSome copies at most a
 * byte budget per call and returns true once all node and edge bytes are in. Only then does the
 * view become the front one. A second upload keeps the first view in front until the second upload
 * also completes.
 */
package us.dalneto.graphmachine.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class GraphGpuBuffersTest {

    /** A view of {@code nodes} node instances of 20 bytes and 3 edges of 52 bytes, no glyphs. */
    private static GraphView view(int nodes, byte fill) {
        // Each node takes 20 bytes. Filling every byte with one value lets the test check a copied
        // byte later.
        ByteBuffer nodeBytes = ByteBuffer.allocateDirect(nodes * 20).order(ByteOrder.nativeOrder());
        while (nodeBytes.hasRemaining()) {
            nodeBytes.put(fill);
        }
        ByteBuffer none = ByteBuffer.allocateDirect(0);
        // Both glyph buffers are empty with count 0, and the edge buffer holds 3 records of 52
        // bytes, 156 in all.
        return new GraphView(1, 1, nodeBytes.flip(), nodes, new float[nodes * 4], new int[nodes],
                none, 0, none, 0, new int[nodes], new int[nodes], ByteBuffer.allocateDirect(3 * 52), 3);
    }

    @Test
    void uploadRunsInBudgetedChunksThenSwaps() {
        GraphGpuBuffers buffers = new GraphGpuBuffers();
        GraphView first = view(100, (byte) 7);
        buffers.beginUpload(first);
        // 2000 node bytes and 156 edge bytes at 1000 a call take three calls.
        assertFalse(buffers.uploadSome(1000));
        // After one call, 1000 of the 2000 + 156 = 2156 bytes are in.
        assertEquals(1000f / 2156, buffers.progress(), 1e-6);
        assertFalse(buffers.uploadSome(1000));
        // After 2000 bytes, the 156 edge bytes are still to come, so nothing is in front yet.
        assertNull(buffers.frontView());
        assertTrue(buffers.uploadSome(1000));
        assertSame(first, buffers.frontView());
        assertEquals(1f, buffers.progress());
        // Index 1999 is the last node byte, and it carries the fill value 7.
        assertEquals(7, buffers.vertices(GraphGpuBuffers.Slot.NODES).bytes().get(1999));
        // A view with no glyphs leaves the NAMES slot without a buffer.
        assertNull(buffers.vertices(GraphGpuBuffers.Slot.NAMES));

        // The front keeps the first view until the second has landed whole.
        GraphView second = view(10, (byte) 9);
        buffers.beginUpload(second);
        // The second view has 10 × 20 = 200 node bytes plus 156 edge bytes, more than a budget of
        // 100.
        assertFalse(buffers.uploadSome(100));
        assertSame(first, buffers.frontView());
        assertTrue(buffers.uploadSome(1000));
        assertSame(second, buffers.frontView());
        assertEquals(200, buffers.vertices(GraphGpuBuffers.Slot.NODES).length());
    }
}
