/*
 * Renders an ImGui frame on the GPU device. registerPipeline hands the shader pipeline to the
 * registration event. uploadFontAtlas turns the font atlas into a texture that ImGui names by a
 * fixed id. Each frame, render copies the vertex, index and display data into buffers before
 * drawing. The texture and buffer fields are static, kept across frames and reused until a frame
 * needs more bytes. Any command naming the atlas id needs the atlas uploaded first, or the texture
 * lookup throws.
 */
package us.dalneto.graphmachine.client.panel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import imgui.ImDrawData;
import imgui.ImFontAtlas;
import imgui.ImVec4;
import imgui.type.ImInt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

import org.jspecify.annotations.Nullable;

/** Draws ImGui's draw data through the GPU device: every command list's vertices and indices in
 * one upload, then one indexed draw per command, clipped to its clip rectangle. */
public final class ImGuiRenderer {
    /** ImDrawVert: position (8), UV (8), colour (4). */
    private static final VertexFormat FORMAT = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RG32_FLOAT)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM)
            .build();

    /** Display position and size, in framebuffer pixels. */
    private static final BindGroupLayout INFO = BindGroupLayout.builder()
            .withUniform("ImGuiInfo", UniformType.UNIFORM_BUFFER)
            .build();

    /**
     * Vertex slot 0 reads FORMAT, and the two bind group layouts carry the display uniform and the
     * sampler, which render sets as "ImGuiInfo" and "Sampler0". Culling is off, so triangles draw
     * whatever their winding, and blending is translucent.
     */
    private static final RenderPipeline PIPELINE = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("graphmachine", "pipeline/imgui"))
            .withVertexShader(Identifier.fromNamespaceAndPath("graphmachine", "core/imgui"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("graphmachine", "core/imgui"))
            .withVertexBinding(0, FORMAT)
            .withBindGroupLayout(INFO)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .build();

    /**
     * The only texture id handed to ImGui; texture() maps just this id, to the atlas view.
     */
    private static final long FONT_ATLAS_ID = 1;
    /**
     * Four floats of 4 bytes each: display x, y, width and height.
     */
    private static final int INFO_SIZE = 16;

    /**
     * The atlas texture and its view are set and cleared together; releaseFontAtlas closes the
     * view before the texture.
     */
    private static @Nullable GpuTexture fontAtlas;
    private static @Nullable GpuTextureView fontAtlasView;
    /**
     * Grown by fit and kept between frames, so they may hold more bytes than a frame uses; render
     * slices them to the bytes of the current frame.
     */
    private static @Nullable GpuBuffer vertices;
    private static @Nullable GpuBuffer indices;
    private static @Nullable GpuBuffer info;

    private ImGuiRenderer() {
    }

    /**
     * render later fetches this pipeline's compiled form through RenderSystem.getCompiledPipeline.
     */
    public static void registerPipeline(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(PIPELINE);
    }

    /** Makes a texture of the font atlas's RGBA pixels and gives its id to the atlas. */
    public static void uploadFontAtlas(ImFontAtlas fonts) {
        // Frees any earlier atlas first, so calling this again leaks neither the old texture nor
        // its view.
        releaseFontAtlas();
        ImInt width = new ImInt();
        ImInt height = new ImInt();
        // Fills width and height with the atlas size in pixels; the bytes are 4 per pixel, RGBA.
        ByteBuffer pixels = fonts.getTexDataAsRGBA32(width, height);
        GpuDevice device = RenderSystem.getDevice();
        // Sized to the atlas in the same RGBA8 layout as the pixel bytes written next.
        GpuTexture texture = device.createTexture(() -> "ImGui font atlas", 5, GpuFormat.RGBA8_UNORM,
                width.get(), height.get(), 1, 1);
        // Writes the atlas pixels over the texture's full width and height.
        device.createCommandEncoder().writeToTexture(texture, pixels, 0, 0, 0, 0, width.get(), height.get());
        fontAtlas = texture;
        fontAtlasView = device.createTextureView(texture);
        // ImGui tags the draw commands that use the atlas with this id, which texture() resolves
        // back to fontAtlasView.
        fonts.setTexID(FONT_ATLAS_ID);
    }

    /**
     * Does nothing when no atlas is loaded; checking fontAtlas covers the view, since both change
     * together.
     */
    public static void releaseFontAtlas() {
        if (fontAtlas != null) {
            fontAtlasView.close();
            fontAtlas.close();
            fontAtlas = null;
            fontAtlasView = null;
        }
    }

    /** Draws the frame's draw data into the target texture. */
    public static void render(ImDrawData data, GpuTextureView target) {
        // Byte sizes of one vertex and one index as the ImGui build in use reports them.
        int vertexSize = ImDrawData.sizeOfImDrawVert();
        int indexSize = ImDrawData.sizeOfImDrawIdx();
        // Totals over all command lists, cast to long so count times size cannot overflow int; for
        // example, 10,000 vertices of 20 bytes are 200,000 bytes.
        long vertexBytes = (long) data.getTotalVtxCount() * vertexSize;
        long indexBytes = (long) data.getTotalIdxCount() * indexSize;
        // A frame with no lists or no indices draws nothing and returns before any buffer is made
        // or grown.
        if (data.getCmdListsCount() == 0 || indexBytes == 0) {
            return;
        }
        GpuDevice device = RenderSystem.getDevice();
        // Each buffer is reused when large enough, else replaced by a larger one; see fit.
        vertices = fit(vertices, "ImGui vertices", 40, vertexBytes);
        indices = fit(indices, "ImGui indices", 72, indexBytes);
        // With a fixed size, this buffer is made once at 16 bytes and reused after.
        info = fit(info, "ImGui info", 136, INFO_SIZE);

        // The same encoder records the buffer writes and then the render pass.
        CommandEncoder encoder = device.createCommandEncoder();
        // Direct and in native byte order, so the floats reach the GPU in the machine's layout.
        ByteBuffer display = ByteBuffer.allocateDirect(INFO_SIZE).order(ByteOrder.nativeOrder());
        // flip puts the limit at the 16 bytes written and the position at 0, so the write below
        // sends exactly those bytes.
        display.putFloat(data.getDisplayPosX()).putFloat(data.getDisplayPosY())
                .putFloat(data.getDisplaySizeX()).putFloat(data.getDisplaySizeY()).flip();
        encoder.writeToBuffer(info.slice(), display);
        // All lists go into one buffer each; a list's indices count from its first vertex.
        long vertexOffset = 0;
        // Byte offsets where the next list's data goes; each advances by the bytes just written.
        long indexOffset = 0;
        for (int list = 0; list < data.getCmdListsCount(); list++) {
            ByteBuffer listVertices = data.getCmdListVtxBufferData(list);
            ByteBuffer listIndices = data.getCmdListIdxBufferData(list);
            // remaining() is the list's byte length, so each list lands right after the previous
            // one: lists of 400 and 600 vertex bytes go to offsets 0 and 400.
            encoder.writeToBuffer(vertices.slice(vertexOffset, listVertices.remaining()), listVertices);
            encoder.writeToBuffer(indices.slice(indexOffset, listIndices.remaining()), listIndices);
            vertexOffset += listVertices.remaining();
            indexOffset += listIndices.remaining();
        }

        // Scissor rectangles are clamped to this size.
        int width = target.getWidth(0);
        int height = target.getHeight(0);
        // Reused for every command's clip rectangle: x and y hold the top left corner, z and w the
        // bottom right.
        ImVec4 clip = new ImVec4();
        // The pass closes at the end of the try block, after the last draw.
        try (RenderPass pass = encoder.createRenderPass(() -> "ImGui", target)) {
            // Pipeline, buffers and the display uniform are bound once; only the scissor, sampler
            // and draw change per command.
            pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
            pass.setVertexBuffer(0, vertices.slice(0, vertexBytes));
            pass.setIndexBuffer(indices.slice(0, indexBytes), GpuFormat.R16_UINT);
            pass.setUniform("ImGuiInfo", info.slice());
            // Counts of vertices and indices in the lists already drawn, used to place each
            // command in the shared buffers.
            int firstVertex = 0;
            int firstIndex = 0;
            for (int list = 0; list < data.getCmdListsCount(); list++) {
                for (int cmd = 0; cmd < data.getCmdListCmdBufferSize(list); cmd++) {
                    data.getCmdListCmdBufferClipRect(clip, list, cmd);
                    // Clip rectangles are in display coordinates; the display starts at the
                    // target's top left corner, but the scissor's y counts from the bottom row.
                    int x0 = Math.max(0, (int) (clip.x - data.getDisplayPosX()));
                    // Left and top edges truncate while right and bottom round up, so a fractional
                    // rectangle keeps every pixel it touches. With the display at 0, the clip
                    // (10.5, 20.2)-(100.5, 50.7) gives x0 10, y0 20, x1 101 and y1 51.
                    int y0 = Math.max(0, (int) (clip.y - data.getDisplayPosY()));
                    int x1 = Math.min(width, (int) Math.ceil(clip.z - data.getDisplayPosX()));
                    int y1 = Math.min(height, (int) Math.ceil(clip.w - data.getDisplayPosY()));
                    int count = data.getCmdListCmdBufferElemCount(list, cmd);
                    // Skips rectangles that are empty after clamping, such as ones wholly off the
                    // target, and commands with no indices. firstIndex still advances per list
                    // below, so later draws stay aligned.
                    if (x1 <= x0 || y1 <= y0 || count == 0) {
                        continue;
                    }
                    // Flips y: with height 720, y0 20 and y1 51, the scissor starts at row 669 and
                    // is 31 rows high.
                    pass.enableScissor(x0, height - y1, x1 - x0, y1 - y0);
                    // The texture is looked up per command; an id other than the atlas throws.
                    pass.setUniform("Sampler0", texture(data.getCmdListCmdBufferTextureId(list, cmd)),
                            RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
                    // The command's offsets count within its own list, so the indices of earlier
                    // lists are added to the first index, and the vertices of earlier lists to the
                    // base vertex.
                    pass.drawIndexed(count, firstIndex + data.getCmdListCmdBufferIdxOffset(list, cmd),
                            firstVertex + data.getCmdListCmdBufferVtxOffset(list, cmd));
                }
                // Advances by element counts, not bytes, since drawIndexed takes index and vertex
                // positions.
                firstVertex += data.getCmdListVtxBufferSize(list);
                firstIndex += data.getCmdListIdxBufferSize(list);
            }
        }
    }

    /** The panel draws no images, so the font atlas is the only texture ImGui names. */
    private static GpuTextureView texture(long id) {
        // Throws for any other id, and for the atlas id before uploadFontAtlas or after
        // releaseFontAtlas.
        if (id != FONT_ATLAS_ID || fontAtlasView == null) {
            throw new IllegalStateException("Unknown ImGui texture " + id);
        }
        return fontAtlasView;
    }

    /** The buffer if it holds {@code bytes}, else a new one of at least double its size. */
    private static GpuBuffer fit(@Nullable GpuBuffer buffer, String label, int usage, long bytes) {
        // Reused as is when large enough, so a buffer never shrinks.
        if (buffer != null && buffer.size() >= bytes) {
            return buffer;
        }
        // Doubling keeps replacements few: a 1,000-byte buffer asked for 1,200 becomes 2,000, and
        // asked for 5,000 becomes 5,000.
        long size = Math.max(bytes, buffer == null ? 0 : buffer.size() * 2);
        if (buffer != null) {
            // The old contents are not carried over; render rewrites the bytes it uses every frame
            // before drawing.
            buffer.close();
        }
        return RenderSystem.getDevice().createBuffer(() -> label, usage, size);
    }
}
