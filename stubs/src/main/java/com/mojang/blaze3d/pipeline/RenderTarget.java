// Stand-in for the game's render target: a colour texture that follows the main area's size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/**
 * Holds only a colour texture, unlike the game's render target, which can also carry a depth
 * texture.
 */
public final class RenderTarget {
    private GpuTexture color;
    private GpuTextureView view;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        if (color != null && color.getWidth(0) == width && color.getHeight(0) == height) {
            return;
        }
        if (color != null) {
            color.close();
        }
        color = RenderSystem.getDevice().createTexture(() -> "Main target", 15, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        view = RenderSystem.getDevice().createTextureView(color);
    }

    public GpuTexture getColorTexture() {
        return color;
    }

    public GpuTextureView getColorTextureView() {
        return view;
    }
}
