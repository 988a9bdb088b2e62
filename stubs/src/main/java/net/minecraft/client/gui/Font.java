// Stand-in for the game's font: a blank glyph page with real metrics, one 8 x 8 cell per printable ASCII glyph.
package net.minecraft.client.gui;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.gui.font.glyphs.BakedSheetGlyph;
import net.minecraft.network.chat.FontDescription;

public class Font {
    private static final int PAGE = 128;
    private static final int CELL = 8;
    private static final String NARROW = "!',.:;il|`";
    private static final String SMALL = "\"()*I[]t{}<>fk";

    private final GpuTextureView page = RenderSystem.getDevice().createTextureView(RenderSystem.getDevice()
            .createTexture(() -> "Font page", 5, GpuFormat.RGBA8_UNORM, PAGE, PAGE, 1, 1));

    public GlyphSource getGlyphSource(FontDescription description) {
        // Ignores the description, so every font shares one glyph set with fixed widths and a
        // blank page, not glyphs loaded from font resources.
        return this::glyph;
    }

    private BakedGlyph glyph(int codepoint) {
        if (codepoint <= ' ' || codepoint > '~') {
            // Space and anything off the page only advance the pen.
            return () -> bold -> 4;
        }
        int width = NARROW.indexOf(codepoint) >= 0 ? 1 : SMALL.indexOf(codepoint) >= 0 ? 3 : codepoint == '@' ? 6 : 5;
        GlyphInfo info = bold -> width + (bold ? 2 : 1);
        float u = (codepoint % 16) * CELL / (float) PAGE;
        float v = (codepoint / 16) * CELL / (float) PAGE;
        return new BakedSheetGlyph(info, page, u, u + width / (float) PAGE, v, v + CELL / (float) PAGE,
                0, width, 0, CELL);
    }
}
