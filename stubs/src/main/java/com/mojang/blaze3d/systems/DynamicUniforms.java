// Stand-in for the game's per-draw transform uniforms.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.joml.Matrix4f;

public final class DynamicUniforms {
    /** Writes the model-view matrix into a fresh uniform buffer. */
    public GpuBufferSlice writeTransform(Matrix4f modelView) {
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms", GpuBuffer.USAGE_UNIFORM, 64);
        modelView.get(buffer.bytes(0, 64));
        return buffer.slice();
    }
}
