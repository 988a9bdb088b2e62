/*
 * Checks two graph data rules: the node codec refuses a "dist" value other than client or common,
 * and a cluster id absent from GraphClusters gets UNCLUSTERED_COLOR.
 */
package us.dalneto.graphmachine.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;

import org.junit.jupiter.api.Test;

class GraphCodecsTest {

    @Test
    void sideOtherThanClientOrCommonIsRefused() {
        String node = """
                {"class": "a.b.Block", "x": 1, "y": 2.5, "z": -3, "cluster": 4, "dist": "server", "degree": 7}""";
        // getOrThrow turns the parse error for "server" into an IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> GraphNode.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(node)).getOrThrow());
    }

    @Test
    void clusterMissingFromTheTableIsGrey() {
        GraphClusters clusters = new GraphClusters(List.of(new GraphCluster(4, 1, -16776961, List.of())));
        assertEquals(-16776961, clusters.color(4));
        // Id 5 has no entry, so the fallback colour is returned.
        assertEquals(GraphClusters.UNCLUSTERED_COLOR, clusters.color(5));
    }
}
