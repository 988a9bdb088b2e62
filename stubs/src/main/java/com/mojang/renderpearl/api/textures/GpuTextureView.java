// Stand-in for the game's GPU device API: a view of a texture.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) implements AutoCloseable {
    public int getWidth(int mip) {
        return texture.getWidth(mip);
    }

    public int getHeight(int mip) {
        return texture.getHeight(mip);
    }

    @Override
    public void close() {
    }
}
