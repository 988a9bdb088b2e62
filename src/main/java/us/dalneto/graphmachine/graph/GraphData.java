package us.dalneto.graphmachine.graph;

import com.mojang.serialization.Codec;

import java.util.List;

/**
 * The whole class graph: one node per class. The edges are not here: see {@link GraphEdges},
 * stored separately as packed int pairs.
 */
public record GraphData(List<GraphNode> nodes) {

    /**
     * Expects an object {"nodes": [...]}. A node's list index is what the edge pairs refer to.
     */
    public static final Codec<GraphData> CODEC = GraphNode.CODEC.listOf().fieldOf("nodes").codec()
            .xmap(GraphData::new, GraphData::nodes);

    /**
     * Immutable copy, so edge indices cannot go stale after the nodes list changes.
     */
    public GraphData {
        nodes = List.copyOf(nodes);
    }
}
