package us.dalneto.graphmachine.client.render;

import java.nio.ByteBuffer;

/** An immutable snapshot built off thread. Carries what is drawn and the data for picking. */
public record GraphView(
        int settingsVersion,
        int assetsGeneration,

        ByteBuffer nodes,
        int nodeCount,
        // Pick boxes per node
        float[] nodeBoxes,
        // Maps a pick result back into the asset nodes
        int[] nodeIds,

        ByteBuffer nameGlyphs,
        int nameGlyphCount,
        ByteBuffer packageGlyphs,
        int packageGlyphCount,

        // Each node's glyph range, for drawing only the hovered package
        int[] packageGlyphStart,
        int[] packageGlyphCounts,

        ByteBuffer edges,
        int edgeCount
) {
    /** Total bytes left to upload. */
    public long uploadBytes() {
        // Widened to long before adding, so four large buffers cannot overflow an int. remaining()
        // counts from each buffer's position, so the total falls as the positions advance.
        return (long) nodes.remaining()
                + nameGlyphs.remaining()
                + packageGlyphs.remaining()
                + edges.remaining();
    }
}
