// Stand-in for the game's baked glyphs: a glyph with its metrics.
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.font.GlyphInfo;

public interface BakedGlyph {
    GlyphInfo info();
}
