// Stand-in for the game's GPU device API: a byte range of a buffer.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {

    public ByteBuffer bytes() {
        return buffer.bytes(offset, length);
    }

    /** A mapped buffer's bytes. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
