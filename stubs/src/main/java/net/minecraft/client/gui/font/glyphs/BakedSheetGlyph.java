// Stand-in for the game's glyphs that sit on a font page texture.
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class BakedSheetGlyph implements BakedGlyph {
    public final GpuTextureView textureView;
    public final float u0;
    public final float u1;
    public final float v0;
    public final float v1;
    public final float left;
    public final float right;
    public final float up;
    public final float down;
    private final GlyphInfo info;

    public BakedSheetGlyph(GlyphInfo info, GpuTextureView textureView, float u0, float u1, float v0, float v1,
                           float left, float right, float up, float down) {
        this.info = info;
        this.textureView = textureView;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    @Override
    public GlyphInfo info() {
        return info;
    }
}
