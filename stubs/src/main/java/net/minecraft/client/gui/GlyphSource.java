// Stand-in for the game's glyph lookup.
package net.minecraft.client.gui;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

public interface GlyphSource {
    BakedGlyph getGlyph(int codepoint);
}
