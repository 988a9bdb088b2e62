package us.dalneto.graphmachine.client.panel;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

/** Works out, once per frame, the window's density and the framebuffer width the panel takes on
 * the right of the window. The window mixin reports that width as padding, so the world is drawn
 * in what is left. */
public final class PanelLayout {
    private static float density = 1f;
    private static int reservedFramebufferWidth;
    /**
     * The live splitter width in points while a drag runs; -1 when none does.
     */
    private static int draggingWidthPt = -1;

    private PanelLayout() {
    }

    /** Runs at each frame start, before anything reads the window's width. */
    public static void update(boolean visible) {
        Window window = Minecraft.getInstance().getWindow();
        // The main area plus the padding is the full framebuffer width, whatever was reserved the
        // frame before. Example: 2560 px over 1280 logical units gives density 2.
        int fullWidth = window.getWidth() + window.framebufferWidthPadding();
        density = (float) fullWidth / window.getScreenWidth();
        reservedFramebufferWidth = visible ? Math.round(panelWidthPt() * density) : 0;
    }

    /** Framebuffer pixels kept for the panel; 0 while it is hidden. */
    public static int reservedFramebufferWidth() {
        return reservedFramebufferWidth;
    }

    /** Framebuffer pixels per logical unit. */
    public static float density() {
        return density;
    }

    /** The panel width in points: the live drag width while a drag runs, else the stored one. */
    public static int panelWidthPt() {
        return draggingWidthPt >= 0 ? draggingWidthPt : GraphSettingsStore.current().panelWidthPt();
    }

    public static int draggingWidthPt() {
        return draggingWidthPt;
    }

    /** Sets the live width, kept within the stored width's bounds; -1 ends the override. */
    public static void setDraggingWidthPt(int widthPt) {
        draggingWidthPt = widthPt == -1 ? -1
                : Math.clamp(widthPt, GraphViewSettings.MIN_PANEL_WIDTH_PT, GraphViewSettings.MAX_PANEL_WIDTH_PT);
    }
}
