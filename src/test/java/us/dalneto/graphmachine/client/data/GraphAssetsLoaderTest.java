/*
 * Tests graph asset loading through one running client, started before all tests. A sample graph
 * loads at start, and a resource pack with nodes, clusters and edges replaces it on reload. A
 * broken or incomplete set is refused whole, and the last good graph stays. Packs are written into
 * the game directory's resourcepacks folder. The broken pack is deleted afterwards.
 */
package us.dalneto.graphmachine.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;
import us.dalneto.graphmachine.graph.GraphEdges;

class GraphAssetsLoaderTest {
    /**
     * Three nodes over clusters 0 and 1, matching the two entries of CLUSTERS.
     */
    private static final String NODES = """
            {"nodes": [
              {"class": "a.A", "x": 0, "y": 66, "z": 8, "cluster": 0, "dist": "common", "degree": 1},
              {"class": "a.B", "x": 2, "y": 66, "z": 8, "cluster": 0, "dist": "common", "degree": 2},
              {"class": "b.C", "x": 4, "y": 66, "z": 8, "cluster": 1, "dist": "client", "degree": 1}]}""";
    private static final String CLUSTERS = """
            {"clusters": [{"id": 0, "size": 2, "color": -1, "top_packages": []},
                          {"id": 1, "size": 1, "color": -256, "top_packages": []}]}""";

    @TempDir
    static Path gameDir;
    /**
     * Shared by both tests, so packs written by one remain in the game directory for the other.
     */
    static StandIn client;

    @BeforeAll
    static void start() throws Exception {
        client = StandIn.start(gameDir);
    }

    /**
     * Writes a file into a pack's graph folder under the game directory.
     */
    private static void pack(String pack, String file, byte[] bytes) throws Exception {
        StandIn.write(gameDir.resolve("resourcepacks/" + pack + "/assets/graphmachine/graph/" + file), bytes);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void sampleLoadsAtStartAndAResourcePackReplacesItOnReload() throws Exception {
        GraphAssets sample = GraphAssetsLoader.current();
        // The sample has 12 nodes, 16 edges and 3 clusters.
        assertEquals(List.of(12, 16, 3), List.of(sample.nodeCount(), sample.edges().count(), sample.clusters().clusters().size()));

        pack("a_small", "nodes.json", utf8(NODES));
        pack("a_small", "clusters.json", utf8(CLUSTERS));
        // Four ints give the edge count of 2 checked below.
        pack("a_small", "edges.bin", new GraphEdges(new int[]{0, 1, 1, 2}).write());
        client.run("reload");

        GraphAssets small = GraphAssetsLoader.current();
        assertEquals(List.of(3, 2, 2), List.of(small.nodeCount(), small.edges().count(), small.clusters().clusters().size()));
        // A successful load gets a higher generation than the graph it replaces.
        assertTrue(small.generation() > sample.generation());
    }

    @Test
    void brokenSetIsRefusedWholeAndTheLastGoodGraphStays() throws Exception {
        GraphAssets good = GraphAssetsLoader.current();
        // All zeros except the last entry, which equals the node count, one past the last valid
        // index.
        int[] pastLast = new int[200];
        pastLast[199] = good.nodeCount();
        // Three kinds of bad edge data: the 200-int set resized to 801 bytes, an index one past
        // the last node, and a negative index.
        List<byte[]> brokenEdges = List.of(Arrays.copyOf(new GraphEdges(new int[200]).write(), 801),
                new GraphEdges(pastLast).write(), new GraphEdges(new int[]{0, -1}).write());
        for (byte[] edges : brokenEdges) {
            pack("z_broken", "edges.bin", edges);
            client.run("reload");
            // Same instance: a refused reload keeps the previous graph object.
            assertSame(good, GraphAssetsLoader.current());
        }
        // Empty edges together with truncated nodes JSON are refused too.
        pack("z_broken", "edges.bin", new byte[0]);
        pack("z_broken", "nodes.json", utf8("{\"nodes\": [{\"class\": "));
        client.run("reload");
        assertSame(good, GraphAssetsLoader.current());
        // Removing the broken pack keeps it out of later reloads.
        StandIn.delete(gameDir.resolve("resourcepacks/z_broken"));

        // A set without clusters.json, read through the loader alone.
        Path lone = gameDir.resolve("lone");
        StandIn.write(lone.resolve("assets/graphmachine/graph/nodes.json"), utf8(NODES));
        StandIn.write(lone.resolve("assets/graphmachine/graph/edges.bin"), new byte[0]);
        // A loader built on the loose folder alone, without the client's packs; a set missing
        // clusters.json leaves the current graph in place.
        new GraphAssetsLoader().reload(new ResourceManager("assets", List.of(lone)));
        assertSame(good, GraphAssetsLoader.current());
    }
}
