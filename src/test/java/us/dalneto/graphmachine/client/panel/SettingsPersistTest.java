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
    void settingsFileIsHonouredAndChangesAreSavedOnceAfterASecond() throws Exception {
        Path file = gameDir.resolve("config/graphmachine-client.json");
        StandIn.write(file, "{\"filter\": \"level\", \"edges\": \"nodes\"}".getBytes(StandardCharsets.UTF_8));
        StandIn client = StandIn.start(gameDir);
        client.run("world graphmachine:graph", "frames 20");
        // Five sample classes hold "level", and six edges join them.
        assertEquals(List.of("draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 5"), client.draws("graph_nodes"));
        assertEquals(List.of("draw graphmachine:pipeline/graph_edges indirect vertices 6 instances 6"), client.draws("graph_edges"));

        // Three toggles within a quarter second: no write before a second has passed, then one.
        client.run("key e", "frames 6", "key e", "frames 6", "key e", "frames 30");
        assertFalse(Files.readString(file).contains("panel_visible"));
        client.run("frames 40");
        assertTrue(Files.readString(file).contains("\"panel_visible\": false"), Files.readString(file));
        Files.delete(file);
        client.run("frames 70");
        assertFalse(Files.exists(file));
    }
}
