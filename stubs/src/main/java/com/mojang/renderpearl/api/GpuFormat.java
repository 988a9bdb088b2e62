// Stand-in for the game's GPU device API: texel and vertex attribute formats.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    R8_UNORM(1),
    R16_UINT(2),
    RGBA8_UNORM(4),
    R32_FLOAT(4),
    RG32_FLOAT(8),
    RG32_SINT(8),
    RGB32_FLOAT(12),
    RGBA32_FLOAT(16);

    private final int blockSize;

    GpuFormat(int blockSize) {
        this.blockSize = blockSize;
    }

    /** Bytes of one texel or attribute. */
    public int blockSize() {
        return blockSize;
    }
}
