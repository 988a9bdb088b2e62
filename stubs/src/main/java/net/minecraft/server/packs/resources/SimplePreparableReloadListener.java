// Stand-in for the game's two-step reload listener: prepare off the game thread, then apply on it.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;

import net.minecraft.util.Util;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        T prepared = CompletableFuture.supplyAsync(() -> prepare(manager, ProfilerFiller.INACTIVE), Util.backgroundExecutor()).join();
        apply(prepared, manager, ProfilerFiller.INACTIVE);
    }
}
