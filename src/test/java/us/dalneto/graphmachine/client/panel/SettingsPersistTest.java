/*
 * Writes a client settings file before the client starts and checks that its filter and edge mode
 * shape the first graph draws. It then checks when setting changes reach the file. Toggles in a
 * burst are written once, later, with the final value, and a deleted file is not written again
 * while nothing changes.
 */
package us.dalneto.graphmachine.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

class SettingsPersistTest {
    @TempDir
    static Path gameDir;

    @Test
    void settingsFileIsHonouredAndChangesAreSavedOnceAfterADelay() throws Exception {
        Path file = gameDir.resolve("config/graphmachine-client.json");
        // The file is written before StandIn.start, so the settings are in place at startup.
        StandIn.write(file, "{\"filter\": \"level\", \"edges\": \"nodes\"}".getBytes(StandardCharsets.UTF_8));
        StandIn client = StandIn.start(gameDir);
        client.joinGraphWorld();
        // Five sample classes hold "level", and six edges join them.
        assertEquals(List.of("draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 5"), client.draws("graph_nodes"));
        assertEquals(List.of("draw graphmachine:pipeline/graph_edges indirect vertices 6 instances 6"), client.draws("graph_edges"));

        // Three toggles in a burst: nothing is written at once, then one write holds the last.
        client.run("key e", "key e", "key e");
        // An odd number of toggles ends with the panel hidden, and the wait returns once the
        // in-memory setting shows it.
        client.framesUntil(() -> !GraphSettingsStore.current().panelVisible());
        // At that frame the file still lacks the key, so the save is not immediate.
        assertFalse(Files.readString(file).contains("panel_visible"));
        client.framesUntil(() -> Files.readString(file).contains("panel_visible"));
        assertTrue(Files.readString(file).contains("\"panel_visible\": false"), Files.readString(file));
        // With no further change, 70 more frames write nothing, so the file stays deleted.
        Files.delete(file);
        client.run("frames 70");
        assertFalse(Files.exists(file));
    }
}
