package us.dalneto.graphmachine.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import imgui.ImGui;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

/** The panel through the stand-in; skipped where the ImGui natives cannot load. */
class PanelTest {
    private static final String SHOWN = "framebuffer 1280x720, padding 360, width 920, gui width 460";
    private static final String HIDDEN = "framebuffer 1280x720, padding 0, width 1280, gui width 640";

    @TempDir
    static Path gameDir;
    static StandIn client;

    @BeforeAll
    static void start() throws Exception {
        try {
            ImGui.destroyContext(ImGui.createContext());
        } catch (Throwable e) {
            assumeTrue(false, "ImGui natives cannot load here: " + e);
        }
        client = StandIn.start(gameDir);
        // Outside a Graph world, E leaves the panel alone.
        client.run("key e", "frames 4");
        assertTrue(GraphSettingsStore.current().panelVisible());
        client.run("world graphmachine:graph", "frames 20");
    }

    private static String window() throws Exception {
        return client.run("window").replaceAll(", cursor.*\n", "");
    }

    @Test
    void eTogglesThePanelAndItsComposite() throws Exception {
        assertEquals(SHOWN, window());
        assertFalse(client.draws("imgui").isEmpty());
        assertTrue(client.draws("imgui").stream().allMatch(draw -> draw.contains("indexed") && draw.contains("scissor")));
        assertTrue(client.run("draws").endsWith("presented 1280x720\n"));

        client.run("key e", "frames 4");
        assertEquals(HIDDEN, window());
        assertEquals(List.of(), client.draws("imgui"));

        client.run("key e", "key e", "frames 4");
        assertEquals(HIDDEN, window());
        client.run("key e", "frames 4");
        assertEquals(SHOWN, window());
    }

    @Test
    void filterTypedIntoThePanelRebuildsTheGraph() throws Exception {
        client.run("screen open", "mouse 1100 32", "frames 2", "click", "frames 2", "type net.minecraft.clienx",
                "key backspace", "type t", "frames 10");
        assertEquals("net.minecraft.client", GraphSettingsStore.current().filter());
        assertEquals(List.of("draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 5"), client.draws("graph_nodes"));
        assertEquals(SHOWN, window());

        for (int i = 0; i < 20; i++) {
            client.run("key backspace", "frames 2");
        }
        client.run("frames 10", "screen close");
        assertEquals(List.of("draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 12"), client.draws("graph_nodes"));
    }

    @Test
    void splitterDragResizesWhileHeldAndStoresOnceOnRelease() throws Exception {
        client.run("screen open", "mouse 920 300", "frames 2", "press", "frames 2", "mouse 820 300", "frames 3");
        assertEquals("framebuffer 1280x720, padding 460, width 820, gui width 410", window());
        int version = GraphSettingsStore.version();
        assertEquals(GraphViewSettings.DEFAULT_PANEL_WIDTH_PT, GraphSettingsStore.current().panelWidthPt());

        client.run("mouse 1200 300", "frames 2", "release", "frames 3");
        assertEquals(GraphViewSettings.MIN_PANEL_WIDTH_PT, GraphSettingsStore.current().panelWidthPt());
        assertEquals(version + 1, GraphSettingsStore.version());
        client.run("screen close", "frames 2");
        assertEquals("framebuffer 1280x720, padding 240, width 1040, gui width 520", window());

        GraphSettingsStore.update(settings -> settings.withPanelWidthPt(GraphViewSettings.DEFAULT_PANEL_WIDTH_PT));
        client.run("frames 2");
    }
}
