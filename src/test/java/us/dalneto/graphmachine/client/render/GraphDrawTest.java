package us.dalneto.graphmachine.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

class GraphDrawTest {
    @TempDir
    static Path gameDir;

    @Test
    void sampleIsDrawnOnlyInAGraphWorld() throws Exception {
        StandIn client = StandIn.start(gameDir);
        client.run("frames 5");
        assertEquals(List.of(), client.draws("graph_"));

        client.run("world graphmachine:graph");
        List<String> sample = List.of(
                "draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 12",
                "draw graphmachine:pipeline/graph_labels indirect vertices 6 instances 110",
                "draw graphmachine:pipeline/graph_labels indirect vertices 6 instances 319",
                "draw graphmachine:pipeline/graph_edges indirect vertices 6 instances 3");
        assertEquals(sample, client.settledDraws("graph_", sample));
    }
}
