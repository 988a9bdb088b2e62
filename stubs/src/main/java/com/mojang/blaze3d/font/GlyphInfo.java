// Stand-in for the game's glyph metrics.
package com.mojang.blaze3d.font;

public interface GlyphInfo {
    float getAdvance(boolean bold);
}
