// Stand-in for the game's ring of uniform buffers, one per frame in flight.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.util.function.Supplier;

public class MappableRingBuffer implements AutoCloseable {
    private final GpuBuffer[] buffers = new GpuBuffer[3];
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = RenderSystem.getDevice().createBuffer(label, usage, size);
        }
    }

    /**
     * No fence is set or awaited here, unlike the game's ring, which waits for the GPU before
     * handing a buffer back.
     */
    public void rotate() {
        current = (current + 1) % buffers.length;
    }

    public GpuBuffer currentBuffer() {
        return buffers[current];
    }

    @Override
    public void close() {
        for (GpuBuffer buffer : buffers) {
            buffer.close();
        }
    }
}
