// Stand-in for the game's GPU device API: kinds of uniform binding.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER,
    SAMPLER
}
