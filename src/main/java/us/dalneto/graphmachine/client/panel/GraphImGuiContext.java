package us.dalneto.graphmachine.client.panel;

import imgui.ImDrawData;
import imgui.ImFontConfig;
import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.flag.ImGuiBackendFlags;
import imgui.internal.ImGuiContext;

import org.jspecify.annotations.Nullable;

/** Owns the ImGui context, style, and font. The default font is rasterised at the base font size
 * times the density. */
public final class GraphImGuiContext {
    /** The panel's base font size, in points. */
    public static final float BASE_FONT_SIZE = 14f;

    private static @Nullable ImGuiContext context;
    private static float contextDensity = -1f;
    private static long lastFrameNanos;

    private GraphImGuiContext() {
    }

    /** Brings the context up, rebuilding the font and style when the scale changes. */
    public static void ensureContext(float density) {
        // Density is floored at 0.5. The match below uses the floored value, so any density under
        // 0.5 reuses the same context.
        float wanted = Math.max(0.5f, density);
        // The tolerance stops float jitter in the density from rebuilding the font every frame.
        if (context != null && Math.abs(contextDensity - wanted) < 0.001f) {
            return;
        }
        // The old atlas and context are released before the new context becomes current.
        destroy();
        context = ImGui.createContext();
        contextDensity = wanted;

        ImGuiIO io = ImGui.getIO();
        // A null ini name stops ImGui from reading or writing a layout file.
        io.setIniFilename(null);
        io.setBackendPlatformName("graphmachine_minecraft");
        io.setBackendRendererName("graphmachine_blaze3d");
        // This tells ImGui the renderer honours per-command vertex offsets, so large meshes can be
        // split.
        io.addBackendFlags(ImGuiBackendFlags.RendererHasVtxOffset);

        ImFontConfig fontConfig = new ImFontConfig();
        // The font is rasterised at its final pixel size, for example 14 × 2 = 28 px at density 2.
        fontConfig.setSizePixels(BASE_FONT_SIZE * wanted);
        io.getFonts().addFontDefault(fontConfig);
        // The native config is only needed for the add call, so it is freed right after.
        fontConfig.destroy();

        ImGui.styleColorsDark();
        // Each context starts from the default style, so scaling here never compounds across
        // rebuilds.
        ImGui.getStyle().scaleAllSizes(wanted);
        ImGui.getStyle().setWindowRounding(0f);
        ImGui.getStyle().setWindowBorderSize(0f);

        // The upload must come after the font is added, or the atlas lacks it.
        ImGuiRenderer.uploadFontAtlas(io.getFonts());
        // This makes the next frame use the fixed first-frame delta.
        lastFrameNanos = 0;
    }

    public static boolean hasContext() {
        return context != null;
    }

    public static float density() {
        // Before any context exists, contextDensity is -1, so this returns 0.5.
        return Math.max(0.5f, contextDensity);
    }

    /** Scales a logical point count by the live density. */
    public static float px(float points) {
        return points * density();
    }

    public static void destroy() {
        if (context != null) {
            ImGuiRenderer.releaseFontAtlas();
            ImGui.destroyContext(context);
            context = null;
            contextDensity = -1f;
        }
    }

    public static void beginFrame(int framebufferWidth, int framebufferHeight) {
        ImGuiIO io = ImGui.getIO();
        // The display size is at least 1 px, so a minimised window never yields a zero size.
        io.setDisplaySize(Math.max(1, framebufferWidth), Math.max(1, framebufferHeight));
        // Sizes are already framebuffer pixels. Density is applied through the font and style
        // instead.
        io.setDisplayFramebufferScale(1f, 1f);
        long now = System.nanoTime();
        // The first frame assumes 1/60 s. The floor below keeps the delta strictly positive, which
        // ImGui requires.
        float delta = lastFrameNanos == 0 ? 1f / 60f : (now - lastFrameNanos) / 1e9f;
        lastFrameNanos = now;
        io.setDeltaTime(Math.max(delta, 0.0001f));
        ImGui.newFrame();
    }

    /** Finishes the frame and returns its draw data. */
    public static ImDrawData endFrame() {
        ImGui.render();
        return ImGui.getDrawData();
    }
}
