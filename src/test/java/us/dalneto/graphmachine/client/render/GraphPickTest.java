/*
 * Starts the client with package labels set to show on hover and with indirect draws turned off on
 * the render device, so every draw reports "direct". The NAMES draw appears in every frame
 * checked. The 25-glyph package draw of Level joins it only while the crosshair, or the cursor
 * when a screen is open, rests on that node.
 */
package us.dalneto.graphmachine.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

/** Runs on a device without indirect draws, with package labels shown on mouseover. */
class GraphPickTest {
    /**
     * Draws 110 glyph instances and is present whether or not anything is picked.
     */
    private static final String NAMES = "draw graphmachine:pipeline/graph_labels direct vertices 6 instances 110";
    /** The package glyphs of net.minecraft.world.level.Level, the node straight ahead of spawn. */
    private static final String LEVEL_PACKAGE = "draw graphmachine:pipeline/graph_labels direct vertices 6 instances 25";

    @TempDir
    static Path gameDir;
    static StandIn client;

    @BeforeAll
    static void start() throws Exception {
        // Written before the client starts, so the hover setting is read at startup.
        StandIn.write(gameDir.resolve("config/graphmachine-client.json"),
                "{\"package_labels\": \"hover\"}".getBytes(StandardCharsets.UTF_8));
        // Turned off before start, so the whole run uses the direct draw path.
        RenderSystem.getDevice().setDrawIndirect(false);
        client = StandIn.start(gameDir);
        client.joinGraphWorld();
    }

    @Test
    void sampleIsDrawnDirectlyWithoutIndirectDraws() throws Exception {
        assertEquals(List.of("draw graphmachine:pipeline/graph_nodes direct vertices 36 instances 12"), client.draws("graph_nodes"));
        assertEquals(List.of("draw graphmachine:pipeline/graph_edges direct vertices 6 instances 3"), client.draws("graph_edges"));
    }

    @Test
    void crosshairOnANodeDrawsOnlyItsPackage() throws Exception {
        // Aiming at Level's node adds its package glyphs after the names draw.
        client.run("look 0 0.7", "frames 2");
        assertEquals(List.of(NAMES, LEVEL_PACKAGE), client.draws("graph_labels"));

        // Aiming away from every node leaves only the names draw.
        client.run("look 0 -60", "frames 2");
        assertEquals(List.of(NAMES), client.draws("graph_labels"));
    }

    @Test
    void cursorPicksWhileAScreenIsOpen() throws Exception {
        // The main area is 920 x 720 beside the 360 px panel; its centre looks straight ahead.
        client.run("look 0 0", "screen open", "mouse 460 360", "frames 2");
        // The point 460, 360 is half of 920 x 720, the main area's centre.
        assertEquals(List.of(NAMES, LEVEL_PACKAGE), client.draws("graph_labels"));

        // x 1000 lies in the panel beyond x 920, and x -5 lies left of the window, so neither
        // position picks a node.
        for (String outside : List.of("mouse 1000 360", "mouse -5 360")) {
            client.run(outside, "frames 2");
            // The cursor command is passed as the failure message, naming the position that drew a
            // label.
            assertEquals(List.of(NAMES), client.draws("graph_labels"), outside);
        }
        // Closes the screen so the other tests, which share this client, start without one.
        client.run("screen close");
    }
}
