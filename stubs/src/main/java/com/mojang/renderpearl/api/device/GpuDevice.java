// Stand-in for the game's GPU device: memory-backed resources, draws checked and recorded, not drawn.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class GpuDevice {
    /** One recorded draw; {@code scissor} is x, y, width, height or null. */
    public record Draw(String pipeline, String mode, int vertices, int instances, int @Nullable [] scissor) {
    }

    private boolean drawIndirect = true;
    private final List<Runnable> frameEndCallbacks = new ArrayList<>();
    private final List<Draw> draws = new ArrayList<>();
    private List<Draw> lastDraws = List.of();
    private @Nullable GpuTextureView presented;
    private @Nullable GpuTexture lastPresented;

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                                    int depth, int mips) {
        return new GpuTexture(label.get(), format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(new DeviceInfo.Features(drawIndirect));
    }

    /** Lets a test run the device as one without indirect draws. */
    public void setDrawIndirect(boolean supported) {
        this.drawIndirect = supported;
    }

    /** Shows this texture instead of the main render target at the end of this frame. */
    public void presentTexture(GpuTextureView view) {
        this.presented = view;
    }

    public void record(Draw draw) {
        draws.add(draw);
    }

    public void runAtFrameEnd(Runnable callback) {
        frameEndCallbacks.add(callback);
    }

    /** Ends a frame: presents, runs the read-back callbacks, and keeps the frame's draws. */
    public void endFrame(GpuTexture mainTarget) {
        lastPresented = presented != null ? presented.texture() : mainTarget;
        presented = null;
        lastDraws = List.copyOf(draws);
        draws.clear();
        List<Runnable> callbacks = List.copyOf(frameEndCallbacks);
        frameEndCallbacks.clear();
        callbacks.forEach(Runnable::run);
    }

    public List<Draw> lastFrameDraws() {
        return lastDraws;
    }

    public @Nullable GpuTexture lastPresented() {
        return lastPresented;
    }
}
