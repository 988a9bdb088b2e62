// Stand-in for the game's GPU device API: a texture sampler.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter, boolean clampToEdge) {
}
