package us.dalneto.graphmachine.client.data;

import us.dalneto.graphmachine.graph.GraphClusters;
import us.dalneto.graphmachine.graph.GraphData;
import us.dalneto.graphmachine.graph.GraphEdges;

/**
 * A fully-loaded graph dataset. Immutable and replaced wholesale on each successful resource reload;
 * the latest one is available from {@link GraphAssetsLoader#current()}.
 */
public record GraphAssets(GraphData nodes, GraphEdges edges, GraphClusters clusters, int generation)
{
    /**
     * The bound that every edge endpoint was checked against when the assets were loaded.
     */
    public int nodeCount()
    {
        return nodes.nodes().size();
    }
}
