/*
 * Builds GraphView objects from the sample assets and glyph atlas, which are loaded once per
 * class. It checks the view rules: hidden clusters, the filter with its adjacent modes, node edges
 * versus cluster edges, node scale and glyph metrics. Edge records are read straight from the
 * view's byte buffer, 52 bytes each: end A's x, y and z at bytes 0, 4 and 8, the two node ids at
 * 32 and 36, and the width at 40.
 */
package us.dalneto.graphmachine.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;
import us.dalneto.graphmachine.client.data.GraphAssets;
import us.dalneto.graphmachine.client.data.GraphAssetsLoader;
import us.dalneto.graphmachine.client.panel.GraphViewSettings;
import us.dalneto.graphmachine.client.panel.GraphViewSettings.AdjacentMode;
import us.dalneto.graphmachine.client.panel.GraphViewSettings.EdgeMode;
import us.dalneto.graphmachine.graph.GraphNode;

/** The view rules over the sample graph, whose clusters are 0 (3 nodes), 1 (5) and 2 (4). */
class GraphViewBuilderTest {
    private static final int EDGE_STRIDE = 52;

    @TempDir
    static Path gameDir;
    static GraphAssets assets;
    static GraphGlyphAtlas atlas;

    @BeforeAll
    static void start() throws Exception {
        // The game is started first, and the assets and atlas below are then taken once for all
        // tests.
        StandIn.start(gameDir);
        assets = GraphAssetsLoader.current();
        atlas = GraphGlyphAtlas.build();
    }

    private static GraphView build(GraphViewSettings settings) {
        // Every build here passes 0 and a fresh, unset AtomicBoolean along with the settings.
        return new GraphViewBuilder(assets, atlas, settings, 0, new AtomicBoolean()).build();
    }

    private static GraphViewSettings nodeEdges(String filter, AdjacentMode mode) {
        // The NODES edge mode joins individual nodes rather than cluster centroids, as the third
        // test's records show.
        return GraphViewSettings.DEFAULT.withFilter(filter).withAdjacentMode(mode).withEdgeMode(EdgeMode.NODES);
    }

    @Test
    void hiddenClustersDropTheirNodesAndEdges() {
        // Only cluster 0's 3 nodes remain. Each of the 3 cluster edges (0-1, 0-2 and 1-2) touches
        // a hidden cluster, so none are left.
        GraphView shown = build(GraphViewSettings.DEFAULT.withHiddenClusters(IntSet.of(1, 2)));
        assertEquals(3, shown.nodeCount());
        assertEquals(0, shown.edgeCount());
    }

    @Test
    void adjacentModesShowNeighboursAndChooseTheirEdges() {
        // "level.level" matches only net.minecraft.world.level.Level, joined to nodes 1, 2 and 4;
        // nodes 1 and 2 are joined too.
        assertEquals(List.of(1, 0), counts(build(nodeEdges("level.level", AdjacentMode.HIDDEN))));
        // ALL_EDGES shows Level and its neighbours 1, 2 and 4, with Level's three edges plus the
        // one between 1 and 2.
        assertEquals(List.of(4, 4), counts(build(nodeEdges("level.level", AdjacentMode.ALL_EDGES))));
        // MATCH_EDGES shows the same 4 nodes but only the 3 edges that touch the match.
        assertEquals(List.of(4, 3), counts(build(nodeEdges("level.level", AdjacentMode.MATCH_EDGES))));
        // A neighbour in a hidden cluster stays hidden.
        assertEquals(List.of(3, 3), counts(build(nodeEdges("level.level", AdjacentMode.ALL_EDGES).withHiddenClusters(IntSet.of(1)))));
    }

    /**
     * Returns node count then edge count, so one assertEquals compares both.
     */
    private static List<Integer> counts(GraphView view) {
        return List.of(view.nodeCount(), view.edgeCount());
    }

    @Test
    void nodeEdgesJoinNodesAndClusterEdgesJoinCentroids() {
        GraphView nodes = build(nodeEdges("", AdjacentMode.HIDDEN));
        // With an empty filter every node shows, and all 16 edges of the sample appear as node
        // edges.
        assertEquals(16, nodes.edgeCount());
        GraphNode first = assets.nodes().nodes().get(assets.edges().nodeA(0));
        ByteBuffer edge = nodes.edges();
        // End A of the first record sits at node A's coordinates.
        assertEquals(List.of(first.x(), first.y(), first.z()), List.of(edge.getFloat(0), edge.getFloat(4), edge.getFloat(8)));
        // Node edges carry both node ids and a width of 1.5.
        assertEquals(List.of(assets.edges().nodeA(0), assets.edges().nodeB(0), 1.5f),
                List.of(edge.getInt(32), edge.getInt(36), edge.getFloat(40)));

        // Clusters 0 and 1 share two edges, 0 and 2 one, 1 and 2 two.
        GraphView clusters = build(GraphViewSettings.DEFAULT);
        assertEquals(3, clusters.edgeCount());
        List<Float> widths = new ArrayList<>();
        for (int e = 0; e < clusters.edgeCount(); e++) {
            // slice returns a big-endian buffer, so the view's byte order is set again before
            // floats are read.
            ByteBuffer bytes = clusters.edges().slice(e * EDGE_STRIDE, EDGE_STRIDE).order(clusters.edges().order());
            widths.add(bytes.getFloat(40));
            // Cluster edges carry -1 in both node id fields.
            assertEquals(List.of(-1, -1), List.of(bytes.getInt(32), bytes.getInt(36)));
            // End A's x is compared with each cluster's mean x, and it must equal one of them.
            float[] centroids = {centroid(0, bytes.getFloat(0)), centroid(1, bytes.getFloat(0)), centroid(2, bytes.getFloat(0))};
            assertTrue(centroids[0] == 0 || centroids[1] == 0 || centroids[2] == 0, "end A at a centroid");
        }
        widths.sort(null);
        // Sorted, the widths 1, 2, 2 match the number of node edges each cluster pair shares: 1
        // for 0-2 and 2 for each of the others.
        assertEquals(List.of(1f, 2f, 2f), widths);
    }

    /** The difference between x and the mean x of a cluster's nodes. */
    private static float centroid(int cluster, float x) {
        // The mean is taken in double, then the difference is taken in float.
        return x - (float) assets.nodes().nodes().stream().filter(n -> n.cluster() == cluster)
                .mapToDouble(GraphNode::x).average().orElseThrow();
    }

    @Test
    void nodeScaleGrowsWithTheLogOfTheDegreeWithinItsBounds() {
        // Degree 7 gives 0.6, and degree 1,000,000 gives 1.6.
        assertEquals(0.6f, GraphViewBuilder.nodeScale(7), 1e-6);
        assertEquals(1.6f, GraphViewBuilder.nodeScale(1_000_000), 1e-6);
    }

    @Test
    void atlasKeepsGlyphMetricsAndMeasuresOtherCharactersAsQuestionMarks() {
        GraphGlyphAtlas.Glyph a = atlas.glyph('A');
        assertFalse(a.empty());
        assertTrue(a.u1() > a.u0() && a.v1() > a.v0());
        // The space glyph exists but is empty.
        assertTrue(atlas.glyph(' ').empty());
        // é has no glyph in the atlas.
        assertNull(atlas.glyph('\u00e9'));
        // width measures é with the advance of '?'.
        assertEquals(a.advance() + atlas.glyph('?').advance(), atlas.width("A\u00e9"));
    }
}
