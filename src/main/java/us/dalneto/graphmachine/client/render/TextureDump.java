/*
 * Dumps mip level 0 of a GPU texture to a PNG named after the given name in the game directory's
 * screenshots folder. save asks the device to copy the texture into a new GPU buffer. The
 * completion callback maps that buffer, converts every pixel into a NativeImage, writes and logs
 * the file, and closes the buffer in a finally block. Because this work runs in the callback, the
 * file appears only once the copy has finished.
 */
package us.dalneto.graphmachine.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.io.File;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ARGB;

import us.dalneto.graphmachine.GraphMachine;

/**
 * Writes GPU textures as PNG files into the screenshots directory. Only enabled when the
 * JVM is started with {@code -Dgraphmachine.autoScreenshot}.
 */
public final class TextureDump {

    public static final String PROPERTY = "graphmachine.autoScreenshot";

    private TextureDump() {
    }

    public static boolean enabled() {
        // The property only has to be present; its value is not read.
        return System.getProperty(PROPERTY) != null;
    }

    public static void save(GpuTexture texture, String name, boolean alphaAsGray) {
        int width = texture.getWidth(0);
        int height = texture.getHeight(0);
        int bytesPerPixel = texture.getFormat().blockSize();
        // R8_UNORM textures are read one byte per pixel and shown as gray.
        boolean singleChannel = texture.getFormat() == GpuFormat.R8_UNORM;
        File file = new File(Minecraft.getInstance().gameDirectory, "screenshots/" + name + ".png");
        // The buffer size is computed in long arithmetic so large textures do not overflow an int.
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
            () -> "Graph texture dump",
            9,
            (long) width * height * bytesPerPixel
        );
        RenderSystem.getDevice().createCommandEncoder().copyTextureToBuffer(texture, buffer, 0L, () -> {
            try (GpuBufferSlice.MappedView read = buffer.map(true, false)) {
                try (NativeImage image = new NativeImage(width, height, false)) {
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // Byte offset of the pixel in row-major order; for example, x = 3, y =
                            // 2, width 10 and 4 bytes per pixel give 92.
                            int index = (x + y * width) * bytesPerPixel;
                            int abgr;
                            if (singleChannel) {
                                int gray = read.data().get(index) & 0xFF;
                                abgr = ARGB.color(255, gray, gray, gray);
                            } else if (alphaAsGray) {
                                // Reads the fourth byte of the pixel and writes it as opaque gray.
                                int alpha = read.data().get(index + 3) & 0xFF;
                                abgr = ARGB.color(255, alpha, alpha, alpha);
                            } else {
                                // Keeps the packed pixel value but forces the top byte to 0xFF, so
                                // the PNG is opaque.
                                abgr = read.data().getInt(index) | 0xFF000000;
                            }
                            image.setPixelABGR(x, y, abgr);
                        }
                    }
                    file.getParentFile().mkdirs();
                    image.writeToFile(file);
                    GraphMachine.LOGGER.info("Saved texture dump to {}", file);
                }
            } catch (IOException e) {
                GraphMachine.LOGGER.error("Cannot write {}", file, e);
            } finally {
                // Releases the GPU buffer even when writing the file fails.
                buffer.close();
            }
        }, 0);
    }
}
