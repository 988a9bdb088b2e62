package us.dalneto.graphmachine.graph;

import com.mojang.serialization.Codec;

import java.util.List;

/**
 * Every cluster of the class graph.
 */
public record GraphClusters(List<GraphCluster> clusters) {

    /**
     * Expects an object {"clusters": [...]}, not a bare array; fieldOf(...).codec() adds that
     * wrapper.
     */
    public static final Codec<GraphClusters> CODEC = GraphCluster.CODEC.listOf().fieldOf("clusters")
            .codec()
            .xmap(GraphClusters::new, GraphClusters::clusters);

    /** Grey for any cluster id that is not in the table. */
    public static final int UNCLUSTERED_COLOR = 0xFF9A9A9A;

    public GraphClusters {
        clusters = List.copyOf(clusters);
    }

    /** The colour of a cluster, or {@link #UNCLUSTERED_COLOR} if the id is unknown. */
    public int color(int cluster) {
        // Linear scan; if two clusters share an id, the first one's colour wins.
        for (GraphCluster entry : clusters) {
            if (entry.id() == cluster) {
                return entry.color();
            }
        }
        return UNCLUSTERED_COLOR;
    }
}
