// Stand-in for the game's sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public final class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filter) {
        // A new sampler is built on every call; unlike the game's cache, nothing is stored or
        // reused.
        return new GpuSampler(filter, true);
    }
}
