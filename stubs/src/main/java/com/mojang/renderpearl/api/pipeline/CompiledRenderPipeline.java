// Stand-in for the game's GPU device API: a pipeline with its shader sources loaded.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline info, String vertexSource, String fragmentSource) {
}
