/*
 * Declares the graph module's vertex formats and three render pipelines, and hands the pipelines
 * to the pipeline registration event. All three extend one shared snippet, which adds the
 * GraphInfo uniform block, triangle lists and no face culling to the vanilla matrices-and-fog
 * snippet. Each pipeline reads its instance data from vertex binding 0. NODE_VERTICES and
 * QUAD_VERTICES are the per-instance vertex counts that GraphGpuBuffers writes into its indirect
 * draw commands.
 */
package us.dalneto.graphmachine.client.render;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * The graph module's render pipelines, registered through
 * {@link RegisterRenderPipelinesEvent}.
 */
public final class GraphPipelines {
	/** Uniform block shared by all three graph pipelines. */
	public static final BindGroupLayout GRAPH_INFO = BindGroupLayout.builder()
		.withUniform("GraphInfo", UniformType.UNIFORM_BUFFER)
		.build();

	/** Per-instance node cubes: position, scale and color. */
	public static final VertexFormat NODE_FORMAT = VertexFormat.builder(1)
		.addAttribute("NodePos", GpuFormat.RGB32_FLOAT)
		.addAttribute("NodeScale", GpuFormat.R32_FLOAT)
		.addAttribute("NodeColor", GpuFormat.RGBA8_UNORM)
		.build();

	/** Per-instance glyph quads: node position and scale, glyph offset/size, atlas UV rect, color, line offset. */
	public static final VertexFormat LABEL_FORMAT = VertexFormat.builder(1)
		.addAttribute("NodePos", GpuFormat.RGB32_FLOAT)
		.addAttribute("NodeScale", GpuFormat.R32_FLOAT)
		.addAttribute("GlyphOffset", GpuFormat.RG32_FLOAT)
		.addAttribute("GlyphSize", GpuFormat.RG32_FLOAT)
		.addAttribute("GlyphUV", GpuFormat.RGBA32_FLOAT)
		.addAttribute("GlyphColor", GpuFormat.RGBA8_UNORM)
		.addAttribute("LineOffset", GpuFormat.R32_FLOAT)
		.build();

	/**
	 * Per-instance edge quads: both endpoint positions and colors, a pair of signed ints, a width
	 * and two scales.
	 */
	public static final VertexFormat EDGE_FORMAT = VertexFormat.builder(1)
		.addAttribute("EdgeA", GpuFormat.RGB32_FLOAT)
		.addAttribute("EdgeB", GpuFormat.RGB32_FLOAT)
		.addAttribute("ColorA", GpuFormat.RGBA8_UNORM)
		.addAttribute("ColorB", GpuFormat.RGBA8_UNORM)
		.addAttribute("EdgeNodes", GpuFormat.RG32_SINT)
		.addAttribute("EdgeWidth", GpuFormat.R32_FLOAT)
		.addAttribute("EdgeScales", GpuFormat.RG32_FLOAT)
		.build();

	/** One cube: three vertices per triangle, two triangles per face, six faces. */
	public static final int NODE_VERTICES = 3 * 2 * 6;
	/** One quad (glyphs, edges): two triangles. */
	public static final int QUAD_VERTICES = 6;

	/**
	 * With culling off, triangles draw whichever way they face, so a quad seen from behind still
	 * shows.
	 */
	private static final RenderPipeline.Snippet GRAPH_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
		.withBindGroupLayout(GRAPH_INFO)
		.withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
		.withCull(false)
		.buildSnippet();

	/**
	 * Uses the default depth and color target state, the same as the label pipeline.
	 */
	public static final RenderPipeline NODES = RenderPipeline.builder(GRAPH_SNIPPET)
		.withLocation(id("pipeline/graph_nodes"))
		.withVertexShader(id("core/graph_nodes"))
		.withFragmentShader(id("core/graph_nodes"))
		.withVertexBinding(0, NODE_FORMAT)
		.withDepthStencilState(DepthStencilState.DEFAULT)
		.withColorTargetState(ColorTargetState.DEFAULT)
		.build();

	/**
	 * Adds the SAMPLER0 bind group so the label fragment shader can sample a texture; the node and
	 * edge pipelines bind no sampler.
	 */
	public static final RenderPipeline LABELS = RenderPipeline.builder(GRAPH_SNIPPET)
		.withLocation(id("pipeline/graph_labels"))
		.withVertexShader(id("core/graph_labels"))
		.withFragmentShader(id("core/graph_labels"))
		.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
		.withVertexBinding(0, LABEL_FORMAT)
		.withDepthStencilState(DepthStencilState.DEFAULT)
		.withColorTargetState(ColorTargetState.DEFAULT)
		.build();

	/**
	 * Edges differ from nodes and labels only in blending: translucent blending mixes their color
	 * with what is already drawn, while depth keeps the default state.
	 */
	public static final RenderPipeline EDGES = RenderPipeline.builder(GRAPH_SNIPPET)
		.withLocation(id("pipeline/graph_edges"))
		.withVertexShader(id("core/graph_edges"))
		.withFragmentShader(id("core/graph_edges"))
		.withVertexBinding(0, EDGE_FORMAT)
		.withDepthStencilState(DepthStencilState.DEFAULT)
		.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
		.build();

	private GraphPipelines() {
	}

	/**
	 * Every pipeline location and shader id sits in the graphmachine namespace, and the vertex and
	 * fragment stages of each pipeline share one path.
	 */
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("graphmachine", path);
	}

	/**
	 * Hands all three pipelines to the event, so each must be fully built by the time this runs.
	 */
	public static void register(RegisterRenderPipelinesEvent event) {
		event.registerPipeline(NODES);
		event.registerPipeline(LABELS);
		event.registerPipeline(EDGES);
	}
}
