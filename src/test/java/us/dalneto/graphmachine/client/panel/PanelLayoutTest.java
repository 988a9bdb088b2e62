/*
 * Checks how PanelLayout splits a 600-unit-wide window at framebuffer scale 2 between the side
 * panel and the main area, and how the MouseHandler mapping follows that split. Both tests read
 * the shared static window, and the after-each hook clears any drag width, so the second test's
 * full-width panel does not carry over into another test.
 */
package us.dalneto.graphmachine.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

/** The layout and the two mixins on a 600 x 720 window at density 2, without the ImGui frame. */
class PanelLayoutTest {
    @TempDir
    static Path gameDir;
    static Window window;

    @BeforeAll
    static void start() throws Exception {
        // The "--width" argument gives a 600-unit window, so at scale 2 the framebuffer is 1200 px
        // wide.
        StandIn.start(gameDir, "--width", "600");
        window = Minecraft.getInstance().getWindow();
        // The scale is set once for the whole class, and the first test expects
        // PanelLayout.density() to report this 2.
        window.setFramebufferScale(2);
    }

    @AfterEach
    void endDrag() {
        // Setting -1 clears the drag width that the second test sets, so each test starts without
        // one.
        PanelLayout.setDraggingWidthPt(-1);
    }

    @Test
    void shownPanelReservesItsWidthTimesTheDensity() {
        PanelLayout.update(true);
        assertEquals(2f, PanelLayout.density());
        // 720 px of padding leaves 1200 - 720 = 480 px, which getWidth reports. At density 2 that
        // is 240 logical units of main area.
        assertEquals(720, window.framebufferWidthPadding());
        assertEquals(480, window.getWidth());
        // The main area's right edge (240 logical units) maps to the GUI's right edge.
        assertEquals(window.getGuiScaledWidth(), MouseHandler.getScaledXPos(window, 240), 1e-9);
    }

    @Test
    void panelTakingTheWholeWindowLeavesTheCursorValue() {
        PanelLayout.setDraggingWidthPt(GraphViewSettings.MAX_PANEL_WIDTH_PT);
        PanelLayout.update(true);
        // The widest drag covers all 1200 framebuffer px, so the main area has no width left.
        assertEquals(1200, window.framebufferWidthPadding());
        // With no main area left, a cursor at 300 logical units maps to x 0.
        assertEquals(0.0, MouseHandler.getScaledXPos(window, 300), 1e-9);
    }
}
