// Stand-in for the game's render system: the one GPU device, compiled pipelines and the default uniforms.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new HashMap<>();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final GpuBuffer FOG = DEVICE.createBuffer(() -> "Fog", GpuBuffer.USAGE_UNIFORM, 32);
    private static @Nullable GpuBufferSlice projection;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        // The device exists as soon as the class loads, whereas the game's getDevice throws if it
        // is called before the device is set up.
        return DEVICE;
    }

    /** Loads the pipeline's vertex and fragment shaders from the resources; fails when one is missing. */
    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, p -> new CompiledRenderPipeline(p,
                shaderSource(p.vertexShader(), ".vsh"), shaderSource(p.fragmentShader(), ".fsh")));
    }

    private static String shaderSource(Identifier shader, String extension) {
        Identifier file = Identifier.fromNamespaceAndPath(shader.getNamespace(), "shaders/" + shader.getPath() + extension);
        try (InputStream in = Minecraft.getInstance().getResourceManager().getResourceOrThrow(file).open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load shader " + file, e);
        }
    }

    /** Called by the frame for the level's projection. */
    public static void setProjectionMatrix(GpuBufferSlice slice) {
        projection = slice;
    }

    public static void bindDefaultUniforms(RenderPass pass) {
        if (projection != null) {
            pass.setUniform("Projection", projection);
        }
        pass.setUniform("Fog", FOG.slice());
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
