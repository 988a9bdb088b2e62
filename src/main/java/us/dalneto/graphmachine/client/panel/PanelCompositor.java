package us.dalneto.graphmachine.client.panel;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import imgui.ImDrawData;

import net.minecraft.client.Minecraft;

import org.jspecify.annotations.Nullable;

/** Puts the world and the panel side by side: the main render target on the left of a full-width
 * composite, the panel's ImGui frame over the rest, and hands the composite over for presenting. */
public final class PanelCompositor {
    private static @Nullable GpuTexture composite;
    private static @Nullable GpuTextureView compositeView;

    private PanelCompositor() {
    }

    /** This frame's composite, or null while the panel is hidden. */
    public static @Nullable GpuTextureView compositeView() {
        return compositeView;
    }

    /** Runs at each frame end, once the world is drawn. */
    public static void compose(GraphPanel panel) {
        if (PanelLayout.reservedFramebufferWidth() <= 0) {
            release();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Window window = minecraft.getWindow();
        int mainWidth = window.getWidth();
        int height = window.getHeight();
        int fullWidth = mainWidth + window.framebufferWidthPadding();

        GraphImGuiContext.ensureContext(PanelLayout.density());
        GraphImGuiContext.beginFrame(fullWidth, height);
        panel.draw(fullWidth, height, mainWidth);
        ImDrawData drawData = GraphImGuiContext.endFrame();

        GpuDevice device = RenderSystem.getDevice();
        if (composite == null || composite.getWidth(0) != fullWidth || composite.getHeight(0) != height) {
            release();
            composite = device.createTexture(() -> "Graph panel composite", 15, GpuFormat.RGBA8_UNORM,
                    fullWidth, height, 1, 1);
            compositeView = device.createTextureView(composite);
        }
        CommandEncoder encoder = device.createCommandEncoder();
        // ImGui's window background lets some of what is beneath through, so nothing old may be.
        encoder.clearColorTexture(composite, 0xFF000000);
        GpuTexture main = minecraft.gameRenderer.mainRenderTarget().getColorTexture();
        // The main target is at least 1 px wide even when the panel takes the whole window.
        int copyWidth = Math.min(Math.max(mainWidth, 0), main.getWidth(0));
        if (copyWidth > 0) {
            encoder.copyTextureToTexture(main, composite, 0, 0, 0, 0, 0,
                    copyWidth, Math.min(height, main.getHeight(0)));
        }
        ImGuiRenderer.render(drawData, compositeView);
        device.presentTexture(compositeView);
    }

    private static void release() {
        if (composite != null) {
            compositeView.close();
            composite.close();
            composite = null;
            compositeView = null;
        }
    }
}
