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

/** The layout and the two mixins on a 1280 x 720 window at density 2, without the ImGui frame. */
class PanelLayoutTest {
    @TempDir
    static Path gameDir;
    static Window window;

    @BeforeAll
    static void start() throws Exception {
        StandIn.start(gameDir);
        window = Minecraft.getInstance().getWindow();
        window.setFramebufferScale(2);
    }

    @AfterEach
    void endDrag() {
        PanelLayout.setDraggingWidthPt(-1);
    }

    @Test
    void shownPanelReservesItsWidthTimesTheDensity() {
        PanelLayout.update(true);
        assertEquals(2f, PanelLayout.density());
        assertEquals(720, PanelLayout.reservedFramebufferWidth());
        assertEquals(720, window.framebufferWidthPadding());
        assertEquals(1840, window.getWidth());
        // The main area's right edge (920 logical units) maps to the GUI's right edge.
        assertEquals(window.getGuiScaledWidth(), MouseHandler.getScaledXPos(window, 920), 1e-9);

        PanelLayout.setDraggingWidthPt(300);
        PanelLayout.update(true);
        assertEquals(300, PanelLayout.panelWidthPt());
        assertEquals(600, window.framebufferWidthPadding());

        PanelLayout.update(false);
        assertEquals(0, window.framebufferWidthPadding());
        assertEquals(2560, window.getWidth());
        assertEquals(640.0, MouseHandler.getScaledXPos(window, 640), 1e-9);
    }

    @Test
    void panelTakingTheWholeWindowLeavesTheCursorValue() {
        PanelLayout.setDraggingWidthPt(1280);
        PanelLayout.update(true);
        assertEquals(2560, window.framebufferWidthPadding());
        assertEquals(0.0, MouseHandler.getScaledXPos(window, 600), 1e-9);
    }
}
