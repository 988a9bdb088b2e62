// Stand-in for the game's GPU device API: depth test and write.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(boolean test, boolean write) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(true, true);
}
