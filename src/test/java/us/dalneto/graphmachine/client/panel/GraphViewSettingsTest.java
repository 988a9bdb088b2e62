/*
 * Checks GraphViewSettings.CODEC: an empty JSON object decodes to the defaults, and settings with
 * several fields changed survive encoding and decoding unchanged.
 */
package us.dalneto.graphmachine.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

class GraphViewSettingsTest {

    private static GraphViewSettings parse(JsonElement json) {
        // getOrThrow fails the test on any decode error.
        return GraphViewSettings.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    @Test
    void codecFillsMissingFieldsWithDefaultsAndRoundTrips() {
        assertEquals(GraphViewSettings.DEFAULT, parse(JsonParser.parseString("{}")));
        // Four fields differ from the defaults, so the round trip is checked on more than default
        // values.
        GraphViewSettings changed = GraphViewSettings.DEFAULT.withFilter("Block")
                .withEdgeMode(GraphViewSettings.EdgeMode.NODES).withClusterHidden(3, true).withPanelVisible(false);
        assertEquals(changed, parse(GraphViewSettings.CODEC.encodeStart(JsonOps.INSTANCE, changed).getOrThrow()));
    }
}
