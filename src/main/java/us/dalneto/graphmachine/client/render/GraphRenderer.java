/*
 * Renders a node-and-edge graph while the player is in the graph dimension. Each frame,
 * onFrameStart starts a background GraphView build whenever the view settings or asset generation
 * change, hands finished views to GraphGpuBuffers for upload in budgeted chunks, and writes a
 * 64-byte uniform block. The level-stage callbacks then pick the hovered node on the CPU and draw
 * nodes, labels and edges from the buffers' front view. The stage callbacks draw nothing until
 * onFrameStart has written the uniform slice at least once. The background builder receives only
 * the settings, atlas, assets and a cancel flag; every other build field is read and written by
 * these methods.
 */
package us.dalneto.graphmachine.client.render;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

import us.dalneto.graphmachine.GraphMachine;
import us.dalneto.graphmachine.client.data.GraphAssets;
import us.dalneto.graphmachine.client.data.GraphAssetsLoader;
import us.dalneto.graphmachine.client.panel.GraphSettingsStore;
import us.dalneto.graphmachine.client.panel.GraphViewSettings;
import us.dalneto.graphmachine.client.panel.PanelLayout;
import us.dalneto.graphmachine.graph.GraphNode;
import us.dalneto.graphmachine.worldgen.GraphDimensionTypes;

/** Draws the graph from {@link GraphView}s built off-thread and uploaded through {@link GraphGpuBuffers}. */
public final class GraphRenderer {

    // Upload bytes per frame
    private static final long UPLOAD_BUDGET_BYTES = 4L * 1024 * 1024;

    /**
     * Four 16-byte std140 slots (three vec4 and one ivec4) as written in writeUniforms.
     */
    private static final int UBO_SIZE = 64;
    /**
     * Bytes per label vertex, used to turn a node's glyph start and count into a buffer slice in
     * drawHoveredPackage.
     */
    private static final int LABEL_STRIDE = GraphPipelines.LABEL_FORMAT.getVertexSize();

    private static final float HOVER_MIX = 0.5f;
    private static final float HOVER_EDGE_WIDTH = 2f;
    private static final float LABEL_FADE_START = 64f;
    private static final float LABEL_FADE_END = 96f;

    public static boolean isGraphLevel(@Nullable ClientLevel level) {
        return level != null && level.dimensionTypeRegistration().is(GraphDimensionTypes.GRAPH);
    }

    public static boolean shouldDraw() {
        return isGraphLevel(Minecraft.getInstance().level) && GraphAssetsLoader.current() != null;
    }

    /**
     * Scratch vector for the pick ray, overwritten by every pick so no vector is allocated per
     * frame.
     */
    private final Vector3f direction = new Vector3f();

    private @Nullable MappableRingBuffer uniforms;
    private @Nullable GraphGpuBuffers buffers;
    private @Nullable GraphGlyphAtlas atlas;
    /**
     * Asset generation the atlas was built for; a mismatch rebuilds the atlas and forces a new
     * view.
     */
    private int atlasGeneration = -1;

    private @Nullable CompletableFuture<GraphView> building;
    private @Nullable AtomicBoolean buildCancel;
    /**
     * Settings of the last started build; null forces a rebuild on the next frame.
     */
    private @Nullable GraphViewSettings requestedSettings;
    private int requestedGeneration = -1;

    /**
     * Stays null until the first writeUniforms, and ready() refuses to draw until it is set.
     */
    private @Nullable GpuBufferSlice uniformSlice;

    /**
     * Index into the front view's nodes, -1 for none. pick sets it during onOpaque, but
     * writeUniforms runs at frame start, so the shaders see the previous frame's pick.
     */
    private int hoveredNode = -1;

    // Sampled on the first frame and held for the session
    private boolean indirect = true;
    /**
     * Set once, so the device is only queried on the first frame that reaches the check.
     */
    private boolean indirectChecked;

    public int hoveredNode() {
        return hoveredNode;
    }

    public @Nullable String hoveredClassName() {
        GraphView view = buffers == null ? null : buffers.frontView();
        GraphAssets assets = GraphAssetsLoader.current();

        // The index is checked against this view's node count because pick may have run against an
        // older view.
        if (view == null || assets == null || hoveredNode < 0 || hoveredNode >= view.nodeCount()) {
            return null;
        }

        // Only resolve against the assets that built this view
        if (view.assetsGeneration() != assets.generation()) {
            return null;
        }

        // nodeIds maps the view's node index back to the asset node list.
        return assets.nodes().nodes().get(view.nodeIds()[hoveredNode]).className();
    }

    // True while a view is building or uploading
    public boolean applying() {
        return building != null || (buffers != null && buffers.uploading());
    }

    // Building counts as 0%, uploading fills the rest
    public float applyProgress() {
        if (building != null) return 0f;
        // Example: upload progress 0.5 gives 0.1 + 0.45 = 0.55. With no buffers the result is 1,
        // and once a build finishes the value jumps from 0 to at least 0.1.
        return buffers == null ? 1f : 0.1f + 0.9f * buffers.progress();
    }

    public @Nullable GraphView frontView() {
        return buffers == null ? null : buffers.frontView();
    }

    /** Start of frame work: swapping in a newly built view, queuing the next build, uploading and writing the uniform buffer. */
    public void onFrameStart(RenderFrameEvent.Pre event) {
        GraphSettingsStore.saveIfDue();

        GraphAssets assets = GraphAssetsLoader.current();

        // Outside the graph dimension or without assets, any running build is cancelled, but
        // uploaded buffers are kept.
        if (assets == null || !isGraphLevel(Minecraft.getInstance().level)) {
            cancelBuild();
            return;
        }

        if (!indirectChecked) {
            indirect = RenderSystem.getDevice().getDeviceInfo().features().drawIndirect();
            indirectChecked = true;

            GraphMachine.LOGGER.info("Graph renderer uses {} draws", indirect ? "indirect" : "direct");
        }

        if (buffers == null) {
            buffers = new GraphGpuBuffers();
        }

        if (atlas == null || atlasGeneration != assets.generation()) {
            if (atlas != null) atlas.close();

            atlas = GraphGlyphAtlas.build();
            atlasGeneration = assets.generation();
            // Clearing the request makes the settings check below rebuild the view against the new
            // atlas.
            requestedSettings = null;
        }

        // Polling first hands over a finished view before startBuild can run, because startBuild's
        // cancelBuild would drop an unpolled future.
        pollBuild();

        GraphViewSettings settings = GraphSettingsStore.current();

        // Rebuild when the settings or the assets changed
        if (requestedSettings == null || !requestedSettings.sameView(settings) || requestedGeneration != assets.generation()) {
            startBuild(assets, settings);
        }

        // Picks up a build that has already completed within this frame.
        pollBuild();

        if (buffers.uploading()) {
            // At most 4 MiB per frame goes to the GPU, so a large view uploads across several
            // frames.
            buffers.uploadSome(UPLOAD_BUDGET_BYTES);
        }

        writeUniforms();
    }

    private void startBuild(GraphAssets assets, GraphViewSettings settings) {
        // Only the latest request is built
        cancelBuild();

        GraphGlyphAtlas atlas = this.atlas;

        // With no atlas the request is not recorded, so the next frame tries again.
        if (atlas == null) {
            return;
        }

        this.requestedSettings = settings;
        this.requestedGeneration = assets.generation();

        AtomicBoolean cancel = new AtomicBoolean();
        this.buildCancel = cancel;

        // The settings version is captured now, so the finished view records which settings it was
        // built from.
        GraphViewBuilder builder = new GraphViewBuilder(assets, atlas, settings, GraphSettingsStore.version(), cancel);
        this.building = CompletableFuture.supplyAsync(builder::build, Util.backgroundExecutor());
    }

    private void cancelBuild() {
        // Signal the running build to stop early
        if (buildCancel != null) buildCancel.set(true);
        // A dropped build's request is forgotten too, so the same settings start it again.
        if (building != null) requestedSettings = null;
        // Without the future, a build that finishes after being cancelled is never polled, and its
        // view is never uploaded.
        building = null;
        buildCancel = null;
    }

    private void pollBuild() {
        CompletableFuture<GraphView> future = building;

        if (future == null || !future.isDone()) {
            return;
        }

        // Cleared before joining, so a failed or cancelled future is not polled again.
        building = null;
        buildCancel = null;

        try {
            // join wraps exceptions thrown by the builder in CompletionException and throws
            // CancellationException directly if the future was cancelled.
            GraphView view = future.join();

            if (buffers != null) {
                buffers.beginUpload(view);
            }
        } catch (CancellationException ignored) {
            // Cancelled builds are dropped
        } catch (CompletionException e) {
            // A CancellationException thrown inside the builder arrives wrapped, so it is filtered
            // here and is not logged as an error.
            if (!(e.getCause() instanceof CancellationException)) {
                GraphMachine.LOGGER.error("Building the graph view failed", e.getCause());
            }
        }
    }

    private void writeUniforms() {
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 camera = minecraft.gameRenderer.mainCamera().position();

        if (uniforms == null) {
            // A ring of UBO_SIZE-byte buffers, created on first use.
            uniforms = new MappableRingBuffer(() -> "Graph info", 138, UBO_SIZE);
        }

        // Advancing the ring each frame writes to the next buffer rather than the one used for the
        // previous frame.
        uniforms.rotate();

        GpuBuffer buffer = uniforms.currentBuffer();

        // Direct buffer in native byte order.
        ByteBuffer data = ByteBuffer.allocateDirect(UBO_SIZE).order(ByteOrder.nativeOrder());

        // std140: vec4 + vec4 + vec4 + ivec4
        Std140Builder.intoBuffer(data)
                .putVec4((float) camera.x, (float) camera.y, (float) camera.z, GraphViewBuilder.LABEL_SCALE)
                .putVec4(HOVER_MIX, HOVER_EDGE_WIDTH, LABEL_FADE_START, LABEL_FADE_END)
                .putVec4(PanelLayout.density(), 0f, 0f, 0f)
                .putIVec4(hoveredNode, atlas != null && atlas.singleChannel() ? 1 : 0, 0, 0);

        // Writing through the builder moved the position; resetting it to 0 with a limit of 64
        // makes writeToBuffer send the whole block.
        data.position(0).limit(UBO_SIZE);

        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);

        // Kept so both stage callbacks bind the same slice this frame.
        uniformSlice = buffer.slice();
    }

    /** Picks the hovered node and draws nodes and labels after the opaque blocks. */
    public void onOpaque(RenderLevelStageEvent.AfterOpaqueBlocks event) {
        GraphGpuBuffers buffers = ready();

        if (buffers == null) return;

        // Picking happens before drawing, but this frame's uniform is already written, so the new
        // hover reaches the shaders next frame.
        pick(buffers, event.getLevelRenderState().cameraRenderState);

        RenderPass pass = event.getRenderPass();

        bind(pass, event.getModelViewMatrix());

        draw(pass, buffers, GraphGpuBuffers.Slot.NODES, GraphPipelines.NODES);

        GraphGlyphAtlas atlas = this.atlas;

        // Nodes still draw while the atlas is missing or not ready; only labels wait.
        if (atlas == null || !atlas.ready()) {
            return;
        }

        pass.setUniform("Sampler0", atlas.view(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));

        draw(pass, buffers, GraphGpuBuffers.Slot.NAMES, GraphPipelines.LABELS);

        // SHOW draws every package label, HOVER draws only the hovered node's, and any other mode
        // draws none.
        switch (GraphSettingsStore.current().packageMode()) {
            case SHOW -> draw(pass, buffers, GraphGpuBuffers.Slot.PACKAGES, GraphPipelines.LABELS);
            case HOVER -> drawHoveredPackage(pass, buffers);
            default -> {}
        }
    }

    /** Draws edges after the opaque features. */
    public void onOpaqueFeatures(RenderLevelStageEvent.AfterOpaqueFeatures event) {
        GraphGpuBuffers buffers = ready();

        if (buffers == null) return;

        RenderPass pass = event.getRenderPass();

        bind(pass, event.getModelViewMatrix());

        draw(pass, buffers, GraphGpuBuffers.Slot.EDGES, GraphPipelines.EDGES);
    }

    private @Nullable GraphGpuBuffers ready() {
        GraphGpuBuffers buffers = this.buffers;

        // Needs a front view, a written uniform slice and the graph dimension with loaded assets.
        if (buffers == null || buffers.frontView() == null || uniformSlice == null || !shouldDraw()) {
            return null;
        }

        return buffers;
    }

    private void bind(RenderPass pass, Matrix4fc modelView) {
        RenderSystem.bindDefaultUniforms(pass);

        // The model-view matrix is copied into a new Matrix4f before being written into the
        // dynamic transforms.
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(modelView)));
        // "GraphInfo" gets the block written in writeUniforms this frame.
        pass.setUniform("GraphInfo", uniformSlice);
    }

    private void draw(RenderPass pass, GraphGpuBuffers buffers, GraphGpuBuffers.Slot slot, RenderPipeline pipeline) {
        int count = buffers.count(slot);
        GpuBufferSlice vertices = buffers.vertices(slot);

        // Nothing to draw
        if (count <= 0 || vertices == null) return;

        pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
        pass.setVertexBuffer(0, vertices);

        // Fall back to direct draws where the device has no indirect draws
        if (indirect) {
            // The draw arguments come from the slot's command buffer instead of the count read
            // above.
            pass.drawIndirect(buffers.command(slot), 1);
        } else {
            // One instance per element, with the slot's vertices per instance.
            pass.draw(slot.verticesPerInstance, count, 0, 0);
        }
    }

    private void drawHoveredPackage(RenderPass pass, GraphGpuBuffers buffers) {
        GraphView view = buffers.frontView();

        if (view == null || hoveredNode < 0 || hoveredNode >= view.nodeCount()) {
            return;
        }

        int count = view.packageGlyphCounts()[hoveredNode];

        // The node's glyph start, count and LABEL_STRIDE let GraphGpuBuffers slice out just that
        // node's package glyphs.
        GpuBufferSlice vertices = buffers.vertices(GraphGpuBuffers.Slot.PACKAGES, view.packageGlyphStart()[hoveredNode], count, LABEL_STRIDE);

        // No slice means nothing is drawn.
        if (vertices == null) return;

        pass.setPipeline(RenderSystem.getCompiledPipeline(GraphPipelines.LABELS));

        pass.setVertexBuffer(0, vertices);
        // Each glyph is an instance drawn with QUAD_VERTICES vertices.
        pass.draw(GraphPipelines.QUAD_VERTICES, count, 0, 0);
    }

    /**
     * CPU pick against the front view's node boxes. Without a screen the ray follows the camera orientation through the
     * crosshair; with a screen open it goes through the mouse cursor.
     */
    private void pick(GraphGpuBuffers buffers, CameraRenderState camera) {
        GraphView view = buffers.frontView();

        if (view == null) {
            hoveredNode = -1;
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.gui.screen() == null) {
            // Forward in view space is -Z; the camera orientation rotates it into world space.
            direction.set(0f, 0f, -1f).rotate(camera.orientation);
        } else {
            // Mouse position in framebuffer pixels
            float density = PanelLayout.density();
            // Mouse coordinates are scaled by the panel density so they are in the same units as
            // the window size.
            float mouseX = (float) minecraft.mouseHandler.xpos() * density;
            float mouseY = (float) minecraft.mouseHandler.ypos() * density;
            int width = minecraft.getWindow().getWidth();
            int height = minecraft.getWindow().getHeight();

            // Cursor outside the window
            if (mouseX < 0f || mouseY < 0f || mouseX >= width || mouseY >= height) {
                hoveredNode = -1;
                return;
            }

            // Example: width 1920 and mouseX 480 give 0.25 * 2 - 1 = -0.5. The Y axis is flipped
            // because screen rows grow downward.
            float ndcX = mouseX / width * 2f - 1f;
            float ndcY = 1f - mouseY / height * 2f;

            Matrix4f projection = camera.projectionMatrix;
            // Dividing by the projection's m00 and m11 gives a view-space direction through the
            // cursor at z = -1. That direction is rotated by the camera orientation and
            // normalized.
            direction.set(ndcX / projection.m00(), ndcY / projection.m11(), -1f).rotate(camera.orientation).normalize();
        }

        // The ray starts at the camera position and uses the direction set by one of the two
        // branches above.
        hoveredNode = GraphPicker.pick(view.nodeBoxes(), view.nodeCount(),
                camera.pos.x, camera.pos.y, camera.pos.z, direction);
    }

    public void close() {
        // The build is cancelled first, so a late result is never uploaded after the buffers are
        // closed.
        cancelBuild();

        if (buffers != null) {
            buffers.close();
            // Each resource is nulled, so a later onFrameStart recreates it; the indirect-draw
            // check is not repeated.
            buffers = null;
        }

        if (atlas != null) {
            atlas.close();
            atlas = null;
        }

        if (uniforms != null) {
            uniforms.close();
            uniforms = null;
        }
    }
}
