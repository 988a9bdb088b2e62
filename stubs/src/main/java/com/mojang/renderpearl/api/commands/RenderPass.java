// Stand-in for the game's GPU device API: checks each draw against its pipeline and bindings, then records it.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final Map<String, Object> uniforms = new HashMap<>();
    private @Nullable CompiledRenderPipeline pipeline;
    private @Nullable GpuBufferSlice vertices;
    private @Nullable GpuBufferSlice indices;
    private int @Nullable [] scissor;

    public RenderPass(GpuDevice device) {
        this.device = device;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
        // The slot is ignored, so only the last vertex buffer set is kept; the game binds each
        // buffer at its own slot.
        this.vertices = vertices;
    }

    public void setIndexBuffer(GpuBufferSlice indices, GpuFormat format) {
        if (format != GpuFormat.R16_UINT) {
            throw new IllegalArgumentException("Unsupported index format " + format);
        }
        this.indices = indices;
    }

    public void setUniform(String name, GpuBufferSlice buffer) {
        uniforms.put(name, buffer);
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        // The sampler is dropped and only the texture view is stored; the game binds both.
        uniforms.put(name, texture);
    }

    public void enableScissor(int x, int y, int width, int height) {
        scissor = new int[]{x, y, width, height};
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        check(vertexCount, instanceCount, firstVertex, firstInstance);
        record("direct", vertexCount, instanceCount);
    }

    /** Takes each command's counts from the bytes of the command buffer. */
    public void drawIndirect(GpuBufferSlice commands, int count) {
        ByteBuffer bytes = commands.bytes();
        for (int i = 0; i < count; i++) {
            int vertexCount = bytes.getInt(i * 16);
            int instanceCount = bytes.getInt(i * 16 + 4);
            check(vertexCount, instanceCount, bytes.getInt(i * 16 + 8), bytes.getInt(i * 16 + 12));
            record("indirect", vertexCount, instanceCount);
        }
    }

    public void drawIndexed(int indexCount, int firstIndex, int baseVertex) {
        VertexFormat format = checkBindings();
        if (indices == null || (long) (firstIndex + indexCount) * 2 > indices.length()) {
            throw new IllegalStateException("Index buffer lacks indices " + firstIndex + "+" + indexCount);
        }
        ByteBuffer bytes = indices.bytes();
        long available = vertices.length() / format.getVertexSize();
        for (int i = firstIndex; i < firstIndex + indexCount; i++) {
            if (baseVertex + (bytes.getShort(i * 2) & 0xFFFF) >= available) {
                throw new IllegalStateException("Index " + i + " reads past the vertex buffer");
            }
        }
        record("indexed", indexCount, 1);
    }

    private void check(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        VertexFormat format = checkBindings();
        long read = format.perInstance() ? (long) firstInstance + instanceCount : (long) firstVertex + vertexCount;
        if (read * format.getVertexSize() > vertices.length()) {
            throw new IllegalStateException("Vertex buffer of " + vertices.length() + " bytes lacks " + read
                    + " entries of " + format.getVertexSize() + " bytes");
        }
    }

    private VertexFormat checkBindings() {
        if (pipeline == null || vertices == null) {
            throw new IllegalStateException("Draw without a pipeline or vertex buffer");
        }
        for (BindGroupLayout layout : pipeline.info().bindGroupLayouts()) {
            for (String name : layout.entries().keySet()) {
                if (!uniforms.containsKey(name)) {
                    throw new IllegalStateException(pipeline.info().location() + " draws without " + name);
                }
            }
        }
        return pipeline.info().vertexFormat();
    }

    private void record(String mode, int vertexCount, int instanceCount) {
        device.record(new GpuDevice.Draw(pipeline.info().location().toString(), mode, vertexCount, instanceCount,
                scissor == null ? null : scissor.clone()));
    }

    @Override
    public void close() {
    }
}
