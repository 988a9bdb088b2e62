// Stand-in for the game's GPU device API: how a pipeline writes colour.
package com.mojang.renderpearl.api.pipeline;

import org.jspecify.annotations.Nullable;

public record ColorTargetState(@Nullable BlendFunction blend) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
