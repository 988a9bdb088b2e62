/*
 * Copies the bitmaps of the default font's printable ASCII glyphs into one 256×256 texture. For
 * each codepoint it also keeps the advance, the bounds and the UV rectangle in that texture. build
 * picks a texture format from the font's sheet pages, then fill shelf-packs the glyphs left to
 * right and groups the copies by source page. One asynchronous read-back is started per page, and
 * each read-back callback writes its glyph rectangles into the atlas and counts down pendingPages.
 * Metrics from glyph and width work right after build, but texels only once ready turns true.
 * close sets a flag that late callbacks check before uploading.
 */
package us.dalneto.graphmachine.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.gui.font.glyphs.BakedSheetGlyph;
import net.minecraft.network.chat.FontDescription;

import org.jspecify.annotations.Nullable;

import us.dalneto.graphmachine.GraphMachine;

/**
 * Pre-baked metrics for the ASCII label glyphs (space through {@code ~}) of the
 * default font, packed into one texture.
 */
public final class GraphGlyphAtlas implements AutoCloseable {
    public static final int FIRST_CODEPOINT = 32;
    public static final int LAST_CODEPOINT = 126;
    /** Line height of the default font, in glyph pixels. */
    public static final float LINE_HEIGHT = 9.0f;

    private static final int SIZE = 256;
    private static final int PADDING = 1;

    /**
     * Bounds are in glyph pixels, taken from the sheet glyph, while UVs are fractions of the
     * atlas; a glyph that could not be copied carries only its advance, with every other field
     * zero.
     */
    public record Glyph(float advance, float left, float right, float up, float down, float u0, float v0, float u1, float v1) {
        /**
         * True for those advance-only entries, since right and left are both zero; a caller can
         * skip drawing them but still move the pen by the advance.
         */
        public boolean empty() {
            return this.right <= this.left;
        }
    }

    /**
     * Indexed by codepoint minus FIRST_CODEPOINT, giving 95 entries, with index 0 for space and 94
     * for tilde; fill writes every entry, so glyph never returns null inside the range.
     */
    private final Glyph[] glyphs = new Glyph[LAST_CODEPOINT - FIRST_CODEPOINT + 1];
    private final GpuTexture texture;
    private final GpuTextureView view;
    /**
     * Source pages whose read-back has not landed yet; set once in fill before any read-back is
     * queued.
     */
    private int pendingPages;
    private boolean ready;
    private boolean closed;

    private GraphGlyphAtlas(GpuTexture texture, GpuTextureView view) {
        this.texture = texture;
        this.view = view;
    }

    /** Builds the atlas. The texels fill in once its asynchronous read-back lands. */
    public static GraphGlyphAtlas build() {
        GpuDevice device = RenderSystem.getDevice();
        GlyphSource source = Minecraft.getInstance().font.getGlyphSource(FontDescription.DEFAULT);
        // The atlas format must match the source pages, because texel bytes are copied as they
        // are, without conversion.
        GpuFormat format = pageFormat(source);
        GpuTexture texture = device.createTexture(
            () -> "Graph label atlas",
            5,
            format, SIZE, SIZE, 1, 1
        );
        GpuTextureView view = device.createTextureView(texture);
        GraphGlyphAtlas atlas = new GraphGlyphAtlas(texture, view);
        atlas.fill(device.createCommandEncoder(), source, format);
        return atlas;
    }

    /** Takes the format of the first sheet-glyph page of the default font, or R8 if there is none. */
    private static GpuFormat pageFormat(GlyphSource source) {
        // Starts at '!', so the space codepoint never decides the format.
        for (int i = '!'; i <= LAST_CODEPOINT; i++) {
            if (source.getGlyph(i) instanceof BakedSheetGlyph sheetGlyph) {
                return sheetGlyph.textureView.texture().getFormat();
            }
        }
        return GpuFormat.R8_UNORM;
    }

    /** Whether the atlas holds a single channel rather than color. */
    public boolean singleChannel() {
        return this.texture.getFormat() == GpuFormat.R8_UNORM;
    }

    /**
     * One glyph rectangle: a source corner in page pixels, a destination corner in atlas pixels,
     * and a size shared by both.
     */
    private record Copy(GpuTexture page, int sourceX, int sourceY, int destX, int destY, int width, int height) {
    }

    private void fill(CommandEncoder encoder, GlyphSource source, GpuFormat format) {
        int penX = PADDING;
        int penY = PADDING;
        int rowHeight = 0;
        int skipped = 0;
        // Keyed by page so that each page is read back once, however many glyphs it holds;
        // insertion order sets the order in which read-backs are issued.
        Map<GpuTexture, List<Copy>> copies = new LinkedHashMap<>();
        for (int i = FIRST_CODEPOINT; i <= LAST_CODEPOINT; i++) {
            BakedGlyph baked = source.getGlyph(i);
            float advance = baked.info().getAdvance(false);
            // Glyphs not on a sheet page of the atlas format can't be copied; they keep only their advance.
            if (!(baked instanceof BakedSheetGlyph sheetGlyph) || sheetGlyph.textureView.texture().getFormat() != format) {
                this.glyphs[i - FIRST_CODEPOINT] = new Glyph(advance, 0, 0, 0, 0, 0, 0, 0, 0);
                // The space codepoint is left out of skipped, so the warning below counts only
                // glyphs from '!' onward.
                if (i != FIRST_CODEPOINT) {
                    skipped++;
                }
                continue;
            }

            GpuTexture page = sheetGlyph.textureView.texture();
            int pageWidth = page.getWidth(0);
            int pageHeight = page.getHeight(0);
            // UVs are scaled by the page size and rounded to whole texels; for example, u0 0.25 on
            // a 128-wide page gives sourceX 32, and width and height are kept at least 1.
            int sourceX = Math.round(sheetGlyph.u0 * pageWidth);
            int sourceY = Math.round(sheetGlyph.v0 * pageHeight);
            int width = Math.max(1, Math.round((sheetGlyph.u1 - sheetGlyph.u0) * pageWidth));
            int height = Math.max(1, Math.round((sheetGlyph.v1 - sheetGlyph.v0) * pageHeight));
            // A glyph that would pass the right edge, padding included, starts a new row below the
            // tallest glyph of the current row; for example, penX 250 with width 6 gives 250+6+1 >
            // 256, so penX resets to 1.
            if (penX + width + PADDING > SIZE) {
                penX = PADDING;
                penY += rowHeight + PADDING;
                rowHeight = 0;
            }
            // The glyph is not placed and the pen does not move, so a later, shorter glyph may
            // still fit on this row.
            if (penY + height + PADDING > SIZE) {
                GraphMachine.LOGGER.warn("Graph label atlas is full at codepoint {}", i);
                this.glyphs[i - FIRST_CODEPOINT] = new Glyph(advance, 0, 0, 0, 0, 0, 0, 0, 0);
                continue;
            }

            copies.computeIfAbsent(page, unused -> new ArrayList<>())
                .add(new Copy(page, sourceX, sourceY, penX, penY, width, height));
            // Pull the sample corners slightly inside so they can't bleed a neighbouring glyph in.
            float nudge = 0.01f;
            // For example, penX 1 with width 6 gives u0 1.01/256 and u1 6.99/256.
            this.glyphs[i - FIRST_CODEPOINT] = new Glyph(
                advance, sheetGlyph.left, sheetGlyph.right, sheetGlyph.up, sheetGlyph.down,
                (penX + nudge) / SIZE, (penY + nudge) / SIZE,
                (penX + width - nudge) / SIZE, (penY + height - nudge) / SIZE
            );
            penX += width + PADDING;
            rowHeight = Math.max(rowHeight, height);
        }

        if (skipped > 0) {
            GraphMachine.LOGGER.warn(
                "{} ASCII glyphs of the default font could not be copied (not sheet glyphs, or a page of another format); their labels show gaps",
                skipped
            );
        }
        this.pendingPages = copies.size();
        // No glyph can be copied, so no callback will come and the atlas is ready at once, with
        // metrics only.
        if (this.pendingPages == 0) {
            this.ready = true;
            return;
        }
        for (Map.Entry<GpuTexture, List<Copy>> entry : copies.entrySet()) {
            readBack(encoder, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Copies the whole page into a new buffer of width × height × bytes per pixel, then, in the
     * completion callback, cuts each glyph rectangle out row by row and writes it into the atlas.
     */
    private void readBack(CommandEncoder encoder, GpuTexture page, List<Copy> pageCopies) {
        int pageWidth = page.getWidth(0);
        int pageHeight = page.getHeight(0);
        int bytesPerPixel = page.getFormat().blockSize();
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
            () -> "Graph label page read-back",
            9,
            (long) pageWidth * pageHeight * bytesPerPixel
        );
        // The buffer is closed in finally whether the upload ran, was skipped, or threw.
        encoder.copyTextureToBuffer(page, buffer, 0, () -> {
            try (GpuBufferSlice.MappedView read = buffer.map(true, false)) {
                // The atlas may be closed before the read-back lands; skip the upload
                // but still free the read-back buffer.
                if (!this.closed) {
                    CommandEncoder writer = RenderSystem.getDevice().createCommandEncoder();
                    ByteBuffer pixels = read.data();
                    for (Copy copy : pageCopies) {
                        // Rows are gathered into one tight buffer because page rows span pageWidth
                        // texels, while the atlas write takes only the rectangle.
                        ByteBuffer rect = ByteBuffer.allocateDirect(copy.width() * copy.height() * bytesPerPixel);
                        for (int row = 0; row < copy.height(); row++) {
                            // Byte offset of the row start in the page; for example, pageWidth
                            // 256, one byte per pixel, source (10, 20) and row 0 give 20*256+10 =
                            // 5130.
                            int offset = ((copy.sourceY() + row) * pageWidth + copy.sourceX()) * bytesPerPixel;
                            rect.put(pixels.slice(offset, copy.width() * bytesPerPixel));
                        }
                        rect.flip();
                        writer.writeToTexture(this.texture, rect, 0, 0, copy.destX(), copy.destY(), copy.width(), copy.height());
                    }
                }
            } finally {
                buffer.close();
            }
            // Only the last page to land marks the atlas ready, and a closed atlas never becomes
            // ready.
            if (--this.pendingPages == 0 && !this.closed) {
                this.ready = true;
                if (TextureDump.enabled()) {
                    TextureDump.save(this.texture, "graphmachine-atlas", true);
                }
            }
        }, 0);
    }

    public boolean ready() {
        return this.ready;
    }

    /** Returns the glyph of the codepoint, or {@code null} outside {@link #FIRST_CODEPOINT} to {@link #LAST_CODEPOINT}. */
    @Nullable
    public Glyph glyph(int codepoint) {
        if (codepoint < FIRST_CODEPOINT || codepoint > LAST_CODEPOINT) {
            return null;
        }
        return this.glyphs[codepoint - FIRST_CODEPOINT];
    }

    /** Advance width of a line of text (characters outside the atlas range count as {@code ?}). */
    public float width(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            // charAt yields UTF-16 units, so a character outside the BMP adds two '?' advances;
            // for example, "aé" gives advance('a') + advance('?').
            Glyph glyph = glyph(text.charAt(i));
            if (glyph == null) {
                glyph = glyph('?');
            }
            width += glyph == null ? 0 : glyph.advance();
        }
        return width;
    }

    public GpuTextureView view() {
        return this.view;
    }

    @Override
    public void close() {
        // Flip before freeing: an in-flight read-back callback must not upload into a dead texture.
        this.closed = true;
        this.view.close();
        this.texture.close();
    }
}
