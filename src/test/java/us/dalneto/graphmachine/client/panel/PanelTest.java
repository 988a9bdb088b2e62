package us.dalneto.graphmachine.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import imgui.ImGui;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.nio.ByteBuffer;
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
        client.joinGraphWorld();
    }

    private static String window() throws Exception {
        return client.run("window").replaceAll(", cursor.*\n", "");
    }

    @Test
    void eTogglesThePanelAndItsComposite() throws Exception {
        assertEquals(SHOWN, window());
        assertFalse(client.draws("imgui").isEmpty());
        assertTrue(client.draws("imgui").stream().allMatch(draw -> draw.contains("indexed") && draw.contains("scissor")));
        // The content's clip rectangle runs from 28 px below the top to 64 px above the bottom, and
        // the scissor counts its y from the bottom row.
        assertTrue(client.draws("imgui").stream().anyMatch(draw -> draw.endsWith("scissor [928, 64, 344, 628]")));
        assertTrue(client.run("draws").endsWith("presented 1280x720\n"));
        // The composite is cleared, opaque, before anything goes on it.
        ByteBuffer composite = RenderSystem.getDevice().lastPresented().bytes();
        assertEquals((byte) 255, composite.get(composite.limit() - 1));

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
        // The click comes straight after the move, and lands where the cursor now is.
        client.run("screen open", "mouse 1100 32", "click", "frames 2", "type net.minecraft.clienx",
                "key backspace", "type t");
        // "net.minecraft.clien" draws the same five, so the filter is awaited before the draws.
        client.framesUntil(() -> GraphSettingsStore.current().filter().equals("net.minecraft.client"));
        assertEquals("net.minecraft.client", GraphSettingsStore.current().filter());
        List<String> five = List.of("draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 5");
        assertEquals(five, client.settledDraws("graph_nodes", five));
        assertEquals(SHOWN, window());

        for (int i = 0; i < 20; i++) {
            client.run("key backspace", "frames 2");
        }
        client.run("screen close");
        List<String> all = List.of("draw graphmachine:pipeline/graph_nodes indirect vertices 36 instances 12");
        assertEquals(all, client.settledDraws("graph_nodes", all));
    }

    /** The draw of the panel's content area: its filter, modes, aimed-at class and cluster rows. */
    private static String content() throws Exception {
        return client.draws("imgui").stream().filter(draw -> draw.endsWith("[928, 64, 344, 628]")).findFirst().orElseThrow();
    }

    @Test
    void clusterCountLeavesOutHiddenIdsThatTheGraphDoesNotHave() throws Exception {
        String content = content();
        GraphSettingsStore.update(settings -> settings.withHiddenClusters(IntSet.of(5, 6, 7, 8)));
        client.run("frames 2");
        // Still "Clusters (3 of 3 shown)", glyph for glyph.
        assertEquals(content, content());
        GraphSettingsStore.update(settings -> settings.withHiddenClusters(IntSet.of()));
        client.run("frames 2");
    }

    @Test
    void splitterDragResizesWhileHeldAndStoresOnceOnRelease() throws Exception {
        client.run("screen open", "mouse 920 300", "frames 2", "press", "frames 2", "mouse 820 300", "frames 3");
        assertEquals("framebuffer 1280x720, padding 460, width 820, gui width 410", window());
        int version = GraphSettingsStore.version();
        assertEquals(GraphViewSettings.DEFAULT_PANEL_WIDTH_PT, GraphSettingsStore.current().panelWidthPt());

        // Dragged to the window's edge, the panel keeps its least width, and the release stores it.
        String least = "framebuffer 1280x720, padding 240, width 1040, gui width 520";
        client.run("mouse 1280 300", "frames 3");
        assertEquals(least, window());
        client.run("release", "frames 3");
        assertEquals(GraphViewSettings.MIN_PANEL_WIDTH_PT, GraphSettingsStore.current().panelWidthPt());
        assertEquals(version + 1, GraphSettingsStore.version());
        client.run("screen close", "key e", "frames 4");
        assertEquals(HIDDEN, window());
        client.run("key e", "frames 4");
        assertEquals(least, window());

        GraphSettingsStore.update(settings -> settings.withPanelWidthPt(GraphViewSettings.DEFAULT_PANEL_WIDTH_PT));
        client.run("frames 2");
    }
}
