// Stand-in for the game's GPU device API: a texture backed by memory, mip level 0 only.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

import java.nio.ByteBuffer;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private final ByteBuffer data;
    private boolean closed;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.data = ByteBuffer.allocateDirect(width * height * format.blockSize());
    }

    public int getWidth(int mip) {
        return width >> mip;
    }

    public int getHeight(int mip) {
        return height >> mip;
    }

    public GpuFormat getFormat() {
        return format;
    }

    /** Texel bytes, row by row from the first row. */
    public ByteBuffer bytes() {
        if (closed) {
            throw new IllegalStateException(this + " is closed");
        }
        return data.duplicate().clear();
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuTexture[" + label + ", " + width + "x" + height + " " + format + "]";
    }
}
