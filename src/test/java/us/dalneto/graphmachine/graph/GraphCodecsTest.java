package us.dalneto.graphmachine.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.List;

import org.junit.jupiter.api.Test;

class GraphCodecsTest {

    private static final String NODE = """
            {"class": "a.b.Block", "x": 1, "y": 2.5, "z": -3, "cluster": 4, "dist": "client", "degree": 7}""";

    private static <T> T parse(Codec<T> codec, String json) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    @Test
    void graphFilesParseUnderTheirJsonKeys() {
        GraphData data = parse(GraphData.CODEC, "{\"nodes\": [" + NODE + "]}");
        assertEquals(List.of(new GraphNode("a.b.Block", 1, 2.5f, -3, 4, GraphNode.Side.CLIENT, 7)), data.nodes());

        GraphClusters clusters = parse(GraphClusters.CODEC, """
                {"clusters": [{"id": 4, "size": 1, "color": -16776961,
                               "top_packages": [{"package": "a.b", "share": 0.75}]}]}""");
        assertEquals(List.of(new GraphCluster(4, 1, -16776961, List.of(new GraphCluster.PackageShare("a.b", 0.75f)))),
                clusters.clusters());
        assertEquals(-16776961, clusters.color(4));
        assertEquals(GraphClusters.UNCLUSTERED_COLOR, clusters.color(5));
    }

    @Test
    void missingFieldOrUnknownSideIsAnErrorNamingTheField() {
        String missing = assertThrows(IllegalStateException.class,
                () -> parse(GraphNode.CODEC, NODE.replace("degree", "deg"))).getMessage();
        assertTrue(missing.contains("degree"), missing);
        String side = assertThrows(IllegalStateException.class,
                () -> parse(GraphData.CODEC, "{\"nodes\": [" + NODE.replace("client", "server") + "]}")).getMessage();
        assertTrue(side.contains("dist"), side);
    }
}
