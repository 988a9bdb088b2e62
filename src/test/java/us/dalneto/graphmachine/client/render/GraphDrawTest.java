/*
 * Checks that the graph pipelines draw only while the player is in a world whose dimension type is
 * graphmachine:graph, even when another dimension type uses the same chunk generator. It also
 * stalls the background executor, so a graph build started in the Graph world is still pending
 * when the player leaves. It then checks that this stale build draws nothing and that a fresh
 * build follows on return.
 */
package us.dalneto.graphmachine.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.minecraft.util.Util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

class GraphDrawTest {
    @TempDir
    static Path gameDir;

    /**
     * Writes one file into the "plain" data pack under the test's game directory.
     */
    private static void dataPack(String file, String json) throws Exception {
        StandIn.write(gameDir.resolve("datapacks/plain/data/" + file), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sampleIsDrawnOnlyInAGraphWorld() throws Exception {
        // A world of another dimension type, from a data pack.
        dataPack("test/worldgen/world_preset/plain.json", "{\"dimensions\": {\"minecraft:overworld\": {\"type\": "
                + "\"test:plain\", \"generator\": {\"type\": \"graphmachine:graph\", \"biome\": \"minecraft:plains\"}}}}");
        // The preset's dimension type, test:plain, is a type other than graphmachine:graph, even
        // though its generator is the graph one.
        dataPack("test/dimension_type/plain.json", "{\"min_y\": -64, \"height\": 384}");
        // The tag lists test:plain among the normal world presets.
        dataPack("minecraft/tags/worldgen/world_preset/normal.json", "{\"values\": [\"test:plain\"]}");
        StandIn client = StandIn.start(gameDir);
        // After five frames, no draw names any graph_ pipeline.
        client.run("frames 5");
        assertEquals(List.of(), client.draws("graph_"));

        // The background workers are busy, so the graph's first build is still waiting when the
        // player leaves for the other world; back in the Graph world, the graph is built anew.
        CountDownLatch busy = new CountDownLatch(1);
        // Each of the two tasks blocks on the latch and holds a background worker until countDown.
        for (int worker = 0; worker < 2; worker++) {
            Util.backgroundExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared when it was interrupted.
                    Thread.currentThread().interrupt();
                }
            });
        }
        // The player spends one frame in each world, so the build queued in the Graph world cannot
        // run before the move to test:plain.
        client.run("world graphmachine:graph", "frames 1", "world test:plain", "frames 1");
        // The workers are freed only after the player has left, so the pending build finishes
        // while the player is elsewhere.
        busy.countDown();
        assertEquals(List.of(), client.draws("graph_"));

        // Returning starts a new build. Once it lands, the sample's 12 nodes, two label draws and
        // 3 cluster edges appear.
        client.run("world graphmachine:graph");
        List<String> sample = List.of(
                "draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 12",
                "draw graphmachine:pipeline/graph_labels indirect vertices 6 instances 110",
                "draw graphmachine:pipeline/graph_labels indirect vertices 6 instances 319",
                "draw graphmachine:pipeline/graph_edges indirect vertices 6 instances 3");
        assertEquals(sample, client.settledDraws("graph_", sample));
    }
}
