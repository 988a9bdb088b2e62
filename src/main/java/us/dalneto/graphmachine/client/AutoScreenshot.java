/*
 * Captures a single PNG of the frame once the graph renderer has stayed ready for a configured
 * delay. The client calls onFrameEnd at the end of every frame. It restarts its timer whenever the
 * renderer has no front view or is still applying. Once the delay has passed, it picks the panel
 * composite texture, or the main render target, and hands it to save. save copies the texture into
 * a GPU buffer, then reads the pixels back in the copy's callback, flips the rows into a
 * NativeImage and writes the file. The flag taken limits each instance to one attempt.
 */
package us.dalneto.graphmachine.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.io.File;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import us.dalneto.graphmachine.GraphMachine;
import us.dalneto.graphmachine.client.panel.PanelCompositor;
import us.dalneto.graphmachine.client.render.GraphRenderer;

/**
 * Captures the rendered frame once to {@code <gameDir>/screenshots/}. Activated by the
 * {@code -Dgraphmachine.autoScreenshot=<seconds>} system property.
 *
 * <p>It waits the given number of seconds after the graph becomes ready, and copies the panel
 * composite when there is one, otherwise the main render target.
 */
final class AutoScreenshot
{
    private static final String PROPERTY = "graphmachine.autoScreenshot";
    private static final String FILE_NAME = "graphmachine-auto.png";

    private final long delayMs;
    /**
     * A value of -1 means the wait has not started; the first ready frame sets it, and any frame
     * that is not ready resets it.
     */
    private long readySinceMs = -1L;
    private boolean taken;

    private AutoScreenshot(final long delayMs)
    {
        this.delayMs = delayMs;
    }

    static @Nullable AutoScreenshot fromSystemProperty()
    {
        final String value = System.getProperty(PROPERTY);
        if (value == null)
        {
            return null;
        }
        try
        {
            // Fractional seconds are allowed: "2.5" becomes 2500 ms after rounding, and "0.0004"
            // rounds to 0.
            return new AutoScreenshot(Math.round(Double.parseDouble(value) * 1000.0));
        }
        catch (final NumberFormatException e)
        {
            GraphMachine.LOGGER.warn("Ignoring {}={}: not a number of seconds", PROPERTY, value);
            return null;
        }
    }

    void onFrameEnd(final GraphRenderer renderer)
    {
        if (taken)
        {
            return;
        }
        // Frames where there is nothing to show yet, or where the renderer is applying, do not
        // count toward the delay.
        if (renderer.frontView() == null || renderer.applying())
        {
            // Not ready to capture: restart the wait.
            readySinceMs = -1L;
            return;
        }
        final long now = Util.getMillis();
        // The first ready frame only starts the clock, so even with a zero delay the capture
        // happens on a later frame.
        if (readySinceMs < 0)
        {
            readySinceMs = now;
            return;
        }
        // With a 2000 ms delay and readiness first seen at 10000, frames at 11999 still return,
        // and the frame at 12000 captures.
        if (now - readySinceMs < delayMs)
        {
            return;
        }
        // Only one attempt is made, even if no texture is available.
        taken = true;
        // The panel composite is used when it exists, and the main render target otherwise.
        final GpuTexture texture = PanelCompositor.compositeView() != null
                ? PanelCompositor.compositeView().texture()
                : Minecraft.getInstance().gameRenderer.mainRenderTarget().getColorTexture();
        if (texture == null)
        {
            return;
        }
        // The file name is fixed and resolved under the game directory's screenshots folder.
        final File file = new File(Minecraft.getInstance().gameDirectory, "screenshots/" + FILE_NAME);
        save(texture, file);
    }

    /**
     * Reads the texture back through a mappable buffer and writes it as a PNG, flipping it
     * vertically and forcing full alpha.
     */
    private static void save(final GpuTexture texture, final File file)
    {
        final int width = texture.getWidth(0);
        final int height = texture.getHeight(0);
        final int bytesPerPixel = texture.getFormat().blockSize();
        // The buffer holds exactly mip level 0, and the long cast keeps the product from
        // overflowing an int. For example, 1920 by 1080 at 4 bytes per pixel gives 8294400 bytes.
        final GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
                () -> "Graph auto screenshot",
                9,
                (long) width * height * bytesPerPixel);
        // The lambda is the copy's completion callback, so mapping inside it reads data that has
        // already been transferred.
        RenderSystem.getDevice().createCommandEncoder().copyTextureToBuffer(texture, buffer, 0, () ->
        {
            try (GpuBufferSlice.MappedView read = buffer.map(true, false);
                    NativeImage image = new NativeImage(width, height, false))
            {
                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                        // Pixels are read as packed ints at their byte offset, and row y is
                        // written to row height - y - 1 to flip the image vertically. The alpha
                        // byte is then forced to opaque.
                        final int abgr = read.data().getInt((x + y * width) * bytesPerPixel);
                        image.setPixelABGR(x, height - y - 1, abgr | 0xFF000000);
                    }
                }
                // Creates the screenshots folder when it is missing.
                file.getParentFile().mkdirs();
                image.writeToFile(file);
                GraphMachine.LOGGER.info("Saved graph screenshot to {}", file);
            }
            catch (final IOException e)
            {
                GraphMachine.LOGGER.error("Cannot write {}", file, e);
            }
            finally
            {
                // The buffer is closed whether or not the write succeeded, after
                // try-with-resources has already closed the mapping and the image.
                buffer.close();
            }
        }, 0);
    }
}
