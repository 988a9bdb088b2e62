/*
 * Turns the loaded graph assets and view settings into CPU-side byte buffers for a GraphView.
 * First the hidden clusters and filter terms decide which nodes are visible, and visible nodes get
 * dense compact indices. One pass over the nodes then writes the node instances, box entries and
 * the name and package glyph instances. Edges are written per node pair or merged per cluster
 * pair, depending on the edge mode, and both paths read the match flags that build stores. Every
 * loop polls the shared cancellation flag, so a build on another thread can stop with a
 * CancellationException.
 */
package us.dalneto.graphmachine.client.render;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import us.dalneto.graphmachine.client.data.GraphAssets;
import us.dalneto.graphmachine.client.panel.GraphViewSettings;
import us.dalneto.graphmachine.graph.GraphCluster;
import us.dalneto.graphmachine.graph.GraphClusters;
import us.dalneto.graphmachine.graph.GraphEdges;
import us.dalneto.graphmachine.graph.GraphFilter;
import us.dalneto.graphmachine.graph.GraphNode;

/**
 * Builds a {@link GraphView} from the assets and settings — pure data work, no GPU calls.
 * Honours the filter (nodes that do not match are skipped entirely) and the hidden cluster set.
 */
public final class GraphViewBuilder {

    public static final float LABEL_SCALE = 0.025F;
    /** Line offset of the name label. */
    public static final float NAME_LINE_OFFSET = 4.0F;
    /** Line offset of the package label. */
    public static final float PACKAGE_LINE_OFFSET = 14.0F;

    /** node instance: pos+scale (16) + color (4). */
    private static final int NODE_STRIDE = 20;
    /** glyph instance: pos+scale (16) + offset (8) + size (8) + uv (16) + color (4) + line (4). */
    private static final int GLYPH_STRIDE = 56;
    /** edge instance: two positions (24) + two colors (8) + two node indices (8) + width (4) + two scales (8). */
    private static final int EDGE_STRIDE = 52;

    /** How often the loops poll the cancellation flag. */
    private static final int CANCEL_CHECK_INTERVAL = 2048;
    /**
     * Label colours as ARGB ints; the name colour depends on whether the node's side is CLIENT.
     */
    private static final int NAME_COLOR_COMMON = 0xFFFFFFFF;
    private static final int NAME_COLOR_CLIENT = 0xFF55FFFF;
    private static final int PACKAGE_COLOR = 0xFFAAAAAA;
    /**
     * Alpha values combined with a cluster colour through ARGB.color for node edges and cluster
     * edges.
     */
    private static final int NODE_EDGE_ALPHA = 0x99;
    private static final int CLUSTER_EDGE_ALPHA = 0xBE;
    private static final float NODE_EDGE_WIDTH = 1.5F;
    /**
     * Cluster edge width is 1 + log2(edge count), so it reaches this cap at 128 edges between two
     * clusters.
     */
    private static final float MAX_CLUSTER_EDGE_WIDTH = 8.0F;

    private final GraphAssets assets;
    private final GraphGlyphAtlas atlas;
    private final GraphViewSettings settings;
    /**
     * Passed unchanged into the built GraphView, next to the assets' generation.
     */
    private final int settingsVersion;
    /**
     * Shared flag read by checkCancelled; setting it from elsewhere aborts a running build.
     */
    private final AtomicBoolean cancelled;
    /**
     * Counts checkCancelled calls across all loops of this builder and is never reset, not even
     * between builds.
     */
    private int work;

    /**
     * Filter match flags from the last {@link #build}, indexed by node, used by
     * {@link #edgeAllowed}. The same array as the visibility flags when adjacents are not shown.
     */
    private boolean[] matches = new boolean[0];

    /** Whether an edge needs at least one matching endpoint to be drawn. */
    private boolean edgeEndpointsMustMatch;

    public GraphViewBuilder(
        GraphAssets assets,
        GraphGlyphAtlas atlas,
        GraphViewSettings settings,
        int settingsVersion,
        AtomicBoolean cancelled
    ) {
        this.assets = assets;
        this.atlas = atlas;
        this.settings = settings;
        this.settingsVersion = settingsVersion;
        this.cancelled = cancelled;
    }

    /** Node size for the given degree, growing logarithmically and clamped to [0.3, 1.6]. */
    public static float nodeScale(int degree) {
        // Worked values: degree 0 gives 0.3, degree 1 gives 0.4 and degree 7 gives 0.6. Degree
        // 8191 gives 0.3 + 0.1 * 13 = 1.6, and any higher degree is clamped to 1.6.
        return (float) Mth.clamp(0.3 + 0.1 * Math.log(degree + 1.0) / Math.log(2.0), 0.3, 1.6);
    }

    /** @throws java.util.concurrent.CancellationException if the build has been cancelled. */
    public GraphView build() {
        List<GraphNode> nodes = this.assets.nodes().nodes();
        GraphClusters clusters = this.assets.clusters();
        List<String> terms = this.settings.filterTerms();

        // First pass: a node is visible only if its cluster is not hidden and its class name
        // passes the filter terms.
        boolean[] visible = new boolean[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            this.checkCancelled();
            visible[i] = this.isVisible(nodes.get(i), terms);
        }

        // When adjacent nodes are shown, neighbours of matching nodes become visible too;
        // the original match flags are kept in a separate copy.
        boolean[] matches = visible;
        // With no filter terms every non-hidden node already matches, so there are no neighbours
        // to add.
        if (this.settings.adjacentMode().showsAdjacent() && !terms.isEmpty()) {
            matches = visible.clone();
            this.addAdjacent(visible, matches, nodes);
        }
        // In MATCH_EDGES, only edges touching a matching node are drawn. With no terms,
        // every node matches, so no restriction is needed.
        this.edgeEndpointsMustMatch = this.settings.adjacentMode() == GraphViewSettings.AdjacentMode.MATCH_EDGES && !terms.isEmpty();
        // Stored in fields because edgeAllowed, which runs after this point, reads them instead of
        // taking parameters.
        this.matches = matches;

        // Maps each original node index to its position among the visible nodes, or -1. For
        // example, visibility [true, false, true] gives compact [0, -1, 1], and visibleCount ends
        // at 2.
        int[] compact = new int[nodes.size()];
        int visibleCount = 0;
        int nameChars = 0;
        int packageChars = 0;
        for (int i = 0; i < nodes.size(); i++) {
            if (visible[i]) {
                GraphNode node = nodes.get(i);
                compact[i] = visibleCount++;
                nameChars += node.simpleName().length();
                packageChars += node.packageName().length();
            } else {
                compact[i] = -1;
            }
        }

        // Each character adds at most one glyph instance, so the character totals times the stride
        // are upper bounds. Empty or missing glyphs leave unused space, which flip later drops
        // from the limit.
        ByteBuffer nodeBuffer = allocate(visibleCount * NODE_STRIDE);
        ByteBuffer nameBuffer = allocate(nameChars * GLYPH_STRIDE);
        ByteBuffer packageBuffer = allocate(packageChars * GLYPH_STRIDE);
        float[] boxes = new float[visibleCount * 4];
        int[] ids = new int[visibleCount];
        int[] packageStart = new int[visibleCount];
        int[] packageCount = new int[visibleCount];
        int nameGlyphs = 0;
        int packageGlyphs = 0;

        for (int i = 0; i < nodes.size(); i++) {
            // Nodes are visited in original order, so the node with compact index c is the c-th
            // instance in nodeBuffer, starting at byte c * 20.
            int c = compact[i];
            if (c < 0) {
                continue;
            }
            this.checkCancelled();
            GraphNode node = nodes.get(i);
            float scale = nodeScale(node.degree());
            int color = clusters.color(node.cluster());

            nodeBuffer.putFloat(node.x()).putFloat(node.y()).putFloat(node.z()).putFloat(scale);
            putColor(nodeBuffer, color);

            // Four floats per visible node (x, y, z, scale), indexed by compact index.
            boxes[c * 4] = node.x();
            boxes[c * 4 + 1] = node.y();
            boxes[c * 4 + 2] = node.z();
            boxes[c * 4 + 3] = scale;
            // Maps a compact index back to the index in the asset node list.
            ids[c] = i;

            int nameColor = node.side() == GraphNode.Side.CLIENT ? NAME_COLOR_CLIENT : NAME_COLOR_COMMON;
            nameGlyphs += this.putLabel(nameBuffer, node, scale, node.simpleName(), nameColor, NAME_LINE_OFFSET);
            // The glyph range of each node's package label is recorded so it can be addressed per
            // node; name glyphs only get a running total.
            packageStart[c] = packageGlyphs;
            packageCount[c] = this.putLabel(packageBuffer, node, scale, node.packageName(), PACKAGE_COLOR, PACKAGE_LINE_OFFSET);
            packageGlyphs += packageCount[c];
        }

        ByteBuffer edgeBuffer;
        int edgeCount;
        switch (this.settings.edgeMode()) {
            case NODES -> {
                // Each edge writes at most one instance, so the edge count times the stride is
                // enough.
                edgeBuffer = allocate(this.assets.edges().count() * EDGE_STRIDE);
                edgeCount = this.putNodeEdges(edgeBuffer, nodes, compact, clusters);
            }
            case CLUSTERS -> {
                int clusterCount = clusters.clusters().size();
                // Cluster edges only join slot pairs with the smaller slot first, so there are at
                // most n(n-1)/2 of them. For example, n = 3 allocates 9 * 52 / 2 + 52 = 286 bytes,
                // and 3 pairs need 156.
                edgeBuffer = allocate(clusterCount * clusterCount * EDGE_STRIDE / 2 + EDGE_STRIDE);
                edgeCount = this.putClusterEdges(edgeBuffer, nodes, compact, clusters);
            }
            default -> {
                edgeBuffer = allocate(0);
                edgeCount = 0;
            }
        }

        // flip sets each buffer's limit to the bytes actually written and its position to zero.
        return new GraphView(
            this.settingsVersion,
            this.assets.generation(),
            nodeBuffer.flip(),
            visibleCount,
            boxes,
            ids,
            nameBuffer.flip(),
            nameGlyphs,
            packageBuffer.flip(),
            packageGlyphs,
            packageStart,
            packageCount,
            edgeBuffer.flip(),
            edgeCount
        );
    }

    /**
     * Tests the matches copy, not visible, so only direct neighbours of matching nodes are added,
     * one hop only. Either endpoint can pull in the other, but a neighbour in a hidden cluster
     * stays hidden.
     */
    private void addAdjacent(boolean[] visible, boolean[] matches, List<GraphNode> nodes) {
        GraphEdges edges = this.assets.edges();
        for (int e = 0; e < edges.count(); e++) {
            this.checkCancelled();
            int a = edges.nodeA(e);
            int b = edges.nodeB(e);
            if (matches[a] && !this.settings.hiddenClusters().contains(nodes.get(b).cluster())) {
                visible[b] = true;
            }
            if (matches[b] && !this.settings.hiddenClusters().contains(nodes.get(a).cluster())) {
                visible[a] = true;
            }
        }
    }

    /** Whether an edge is to be drawn, given {@link #edgeEndpointsMustMatch} and the match flags set in {@link #build}. */
    private boolean edgeAllowed(int a, int b) {
        // Unless MATCH_EDGES is active with terms, every edge passes; otherwise one matching
        // endpoint is enough.
        return !this.edgeEndpointsMustMatch || this.matches[a] || this.matches[b];
    }

    private boolean isVisible(GraphNode node, List<String> terms) {
        // A hidden cluster hides the node even when its name matches the filter.
        if (this.settings.hiddenClusters().contains(node.cluster())) {
            return false;
        }
        return GraphFilter.matches(node.className(), terms);
    }

    private int putLabel(ByteBuffer buffer, GraphNode node, float scale, String text, int color, float lineOffset) {
        // Starting the pen half the text width to the left centres the label on the node.
        float penX = -this.atlas.width(text) / 2.0F;
        int written = 0;
        for (int i = 0; i < text.length(); i++) {
            GraphGlyphAtlas.Glyph glyph = this.atlas.glyph(text.charAt(i));
            // An unknown character falls back to the '?' glyph. If that is missing too, the
            // character is skipped and the pen does not advance.
            if (glyph == null) {
                glyph = this.atlas.glyph('?');
            }
            if (glyph == null) {
                continue;
            }
            // Glyphs flagged empty still advance the pen but write nothing, so the returned count
            // can be smaller than the text length.
            if (!glyph.empty()) {
                buffer.putFloat(node.x()).putFloat(node.y()).putFloat(node.z()).putFloat(scale);
                // The offset is the pen position plus the glyph's left bearing, with y = -down;
                // the size is (right - left, down - up).
                buffer.putFloat(penX + glyph.left()).putFloat(-glyph.down());
                buffer.putFloat(glyph.right() - glyph.left()).putFloat(glyph.down() - glyph.up());
                buffer.putFloat(glyph.u0()).putFloat(glyph.v0()).putFloat(glyph.u1()).putFloat(glyph.v1());
                putColor(buffer, color);
                buffer.putFloat(lineOffset);
                written++;
            }
            penX += glyph.advance();
        }
        return written;
    }

    private int putNodeEdges(ByteBuffer buffer, List<GraphNode> nodes, int[] compact, GraphClusters clusters) {
        GraphEdges edges = this.assets.edges();
        int count = 0;
        for (int e = 0; e < edges.count(); e++) {
            this.checkCancelled();
            int a = edges.nodeA(e);
            int b = edges.nodeB(e);
            int ca = compact[a];
            int cb = compact[b];
            // Edges with a hidden endpoint are dropped, as are edges that the match rule rejects.
            if (ca < 0 || cb < 0 || !this.edgeAllowed(a, b)) {
                continue;
            }
            GraphNode nodeA = nodes.get(a);
            GraphNode nodeB = nodes.get(b);
            buffer.putFloat(nodeA.x()).putFloat(nodeA.y()).putFloat(nodeA.z());
            buffer.putFloat(nodeB.x()).putFloat(nodeB.y()).putFloat(nodeB.z());
            putColor(buffer, ARGB.color(NODE_EDGE_ALPHA, clusters.color(nodeA.cluster())));
            putColor(buffer, ARGB.color(NODE_EDGE_ALPHA, clusters.color(nodeB.cluster())));
            // Compact indices of both endpoints, then width and both node scales.
            buffer.putInt(ca).putInt(cb);
            buffer.putFloat(NODE_EDGE_WIDTH);
            buffer.putFloat(nodeScale(nodeA.degree())).putFloat(nodeScale(nodeB.degree()));
            count++;
        }
        return count;
    }

    private int putClusterEdges(ByteBuffer buffer, List<GraphNode> nodes, int[] compact, GraphClusters clusters) {
        // Map cluster ids to dense slots, then gather centroids of visible members and
        // edge counts between each pair of clusters.
        List<GraphCluster> list = clusters.clusters();
        int clusterCount = list.size();
        // The array is sized by the largest cluster id so ids can index it directly. With no
        // clusters, a one-entry array filled with -1 is made instead.
        int[] slotOf = new int[clusterCount == 0 ? 1 : maxClusterId(list) + 1];
        Arrays.fill(slotOf, -1);
        for (int s = 0; s < clusterCount; s++) {
            slotOf[list.get(s).id()] = s;
        }

        double[] sums = new double[clusterCount * 3];
        int[] members = new int[clusterCount];
        for (int i = 0; i < nodes.size(); i++) {
            if (compact[i] < 0) {
                continue;
            }
            // Only visible nodes whose cluster id has a slot count towards the centroid sums.
            int slot = slot(slotOf, nodes.get(i).cluster());
            if (slot < 0) {
                continue;
            }
            GraphNode node = nodes.get(i);
            sums[slot * 3] += node.x();
            sums[slot * 3 + 1] += node.y();
            sums[slot * 3 + 2] += node.z();
            members[slot]++;
        }

        GraphEdges edges = this.assets.edges();
        Long2IntOpenHashMap pairCounts = new Long2IntOpenHashMap();
        for (int e = 0; e < edges.count(); e++) {
            this.checkCancelled();
            int a = edges.nodeA(e);
            int b = edges.nodeB(e);
            if (compact[a] < 0 || compact[b] < 0 || !this.edgeAllowed(a, b)) {
                continue;
            }
            int sa = slot(slotOf, nodes.get(a).cluster());
            int sb = slot(slotOf, nodes.get(b).cluster());
            // Edges inside one cluster and edges touching an unslotted cluster add no cluster
            // edge.
            if (sa < 0 || sb < 0 || sa == sb) {
                continue;
            }
            // Packs the unordered pair with the smaller slot in the high 32 bits. For example,
            // slots 5 and 2 give key (2 << 32) | 5, the same key as slots 2 and 5, so both
            // directions are counted together.
            long key = (long) Math.min(sa, sb) << 32 | Math.max(sa, sb);
            pairCounts.mergeInt(key, 1, Integer::sum);
        }

        int count = 0;
        for (Long2IntMap.Entry entry : pairCounts.long2IntEntrySet()) {
            // Unpacks the key: the high half is the smaller slot and the low half is the larger
            // one.
            int sa = (int) (entry.getLongKey() >>> 32);
            int sb = (int) entry.getLongKey();
            if (members[sa] == 0 || members[sb] == 0) {
                continue;
            }
            for (int s : new int[]{sa, sb}) {
                // Each endpoint is its cluster's centroid, the mean position of the cluster's
                // visible members.
                buffer.putFloat((float) (sums[s * 3] / members[s]));
                buffer.putFloat((float) (sums[s * 3 + 1] / members[s]));
                buffer.putFloat((float) (sums[s * 3 + 2] / members[s]));
            }
            putColor(buffer, ARGB.color(CLUSTER_EDGE_ALPHA, list.get(sa).color()));
            putColor(buffer, ARGB.color(CLUSTER_EDGE_ALPHA, list.get(sb).color()));
            // Endpoints are centroids, not nodes, so -1 is written as both node indices and the
            // two scales are zero.
            buffer.putInt(-1).putInt(-1);
            // Worked values: 1 edge gives width 1.0, 4 edges give 3.0, and 128 or more edges give
            // 8.0.
            buffer.putFloat((float) Math.min(MAX_CLUSTER_EDGE_WIDTH, 1.0 + Math.log(entry.getIntValue()) / Math.log(2.0)));
            buffer.putFloat(0.0F).putFloat(0.0F);
            count++;
        }
        return count;
    }

    private static int maxClusterId(List<GraphCluster> clusters) {
        // Starts at 0, so the result is never negative and the slot array has at least one entry.
        int max = 0;
        for (GraphCluster cluster : clusters) {
            max = Math.max(max, cluster.id());
        }
        return max;
    }

    private static int slot(int[] slotOf, int cluster) {
        // Out-of-range ids, including negative ones, map to -1 like ids without a slot.
        return cluster >= 0 && cluster < slotOf.length ? slotOf[cluster] : -1;
    }

    private static void putColor(ByteBuffer buffer, int argb) {
        // Writes the bytes in R, G, B, A order, whatever the ARGB layout of the int.
        buffer.put((byte) ARGB.red(argb)).put((byte) ARGB.green(argb)).put((byte) ARGB.blue(argb)).put((byte) ARGB.alpha(argb));
    }

    private static ByteBuffer allocate(int bytes) {
        // A negative size is clamped to zero. The buffer is direct and uses the platform's byte
        // order.
        return ByteBuffer.allocateDirect(Math.max(bytes, 0)).order(ByteOrder.nativeOrder());
    }

    private void checkCancelled() {
        // The flag is read only on every 2048th call. The counter is shared by all loops, so a
        // cancel can go unnoticed for up to 2047 more iterations.
        if (++this.work % CANCEL_CHECK_INTERVAL == 0 && this.cancelled.get()) {
            throw new CancellationException("Graph view build cancelled");
        }
    }
}
