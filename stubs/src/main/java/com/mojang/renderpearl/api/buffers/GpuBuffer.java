// Stand-in for the game's GPU device API: a buffer backed by memory.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocateDirect(Math.toIntExact(size)).order(ByteOrder.nativeOrder());
    }

    public long size() {
        return data.capacity();
    }

    public GpuBufferSlice slice() {
        return slice(0, size());
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size()) {
            throw new IndexOutOfBoundsException("Slice " + offset + "+" + length + " outside " + this);
        }
        return new GpuBufferSlice(this, offset, length);
    }

    /** The bytes of the buffer, in native order; checks that the buffer is still open. */
    public ByteBuffer bytes(long offset, long length) {
        if (closed) {
            throw new IllegalStateException(this + " is closed");
        }
        return data.slice(Math.toIntExact(offset), Math.toIntExact(length)).order(ByteOrder.nativeOrder());
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        if (read && (usage & USAGE_MAP_READ) == 0) {
            throw new IllegalStateException(this + " cannot be mapped for reading");
        }
        return new GpuBufferSlice.MappedView(bytes(0, size()));
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size() + " bytes]";
    }
}
