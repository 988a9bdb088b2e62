// Stand-in for the game's std140 uniform writer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        // Unlike the game's builder, this does not first align the position to 16 bytes.
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putIVec4(int x, int y, int z, int w) {
        buffer.putInt(x).putInt(y).putInt(z).putInt(w);
        return this;
    }
}
