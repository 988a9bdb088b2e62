// Stand-in for the game's GPU device API: writes, clears and copies bytes at once; read-back callbacks run at frame end.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class CommandEncoder {
    private final GpuDevice device;

    public CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException(data.remaining() + " bytes do not fit " + slice);
        }
        slice.bytes().put(data.duplicate());
    }

    public void copyTextureToBuffer(GpuTexture source, GpuBuffer target, long offset, Runnable callback, int mip) {
        // The mip argument is ignored here and all of level 0 is copied, whereas the game's
        // encoder copies the requested mip level.
        ByteBuffer texels = source.bytes();
        target.bytes(offset, texels.remaining()).put(texels);
        device.runAtFrameEnd(callback);
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mip, int depth, int x, int y, int width,
                               int height) {
        copyRect(data.duplicate(), width, 0, 0, texture, x, y, width, height);
    }

    public void copyTextureToTexture(GpuTexture source, GpuTexture target, int mip, int targetX, int targetY,
                                     int sourceX, int sourceY, int width, int height) {
        copyRect(source.bytes(), source.getWidth(0), sourceX, sourceY, target, targetX, targetY, width, height);
    }

    private static void copyRect(ByteBuffer source, int sourceWidth, int sourceX, int sourceY, GpuTexture target,
                                 int x, int y, int width, int height) {
        int texel = target.getFormat().blockSize();
        if (x < 0 || y < 0 || x + width > target.getWidth(0) || y + height > target.getHeight(0)) {
            throw new IndexOutOfBoundsException("Rect " + width + "x" + height + " at " + x + "," + y + " outside " + target);
        }
        ByteBuffer texels = target.bytes();
        for (int row = 0; row < height; row++) {
            ByteBuffer line = source.slice(((sourceY + row) * sourceWidth + sourceX) * texel, width * texel);
            texels.put(((y + row) * target.getWidth(0) + x) * texel, line, 0, line.remaining());
        }
    }

    /** Fills every texel of an RGBA8 texture with an ARGB colour. */
    public void clearColorTexture(GpuTexture texture, int argb) {
        ByteBuffer texels = texture.bytes();
        while (texels.hasRemaining()) {
            texels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        }
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget) {
        // The label and colour target are ignored, so draws in this pass are only checked and
        // recorded; the game's encoder renders into the given target.
        return new RenderPass(device);
    }
}
