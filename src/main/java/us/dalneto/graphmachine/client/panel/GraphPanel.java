/*
 * Draws the docked panel each frame, and it must run between the start and end of an ImGui frame.
 * Each call to draw first syncs the editor buffers from GraphSettingsStore, then handles the
 * splitter on the seam, then fills a window covering the strip from mainWidth to fullWidth with a
 * scrolling content area and a fixed footer. Every widget edit goes through
 * GraphSettingsStore.update, which bumps the version that the next sync reads. The splitter shares
 * a live width override with PanelLayout while a drag is in progress. The renderer is only read,
 * for the hovered class, the apply progress and the current view counts.
 */
package us.dalneto.graphmachine.client.panel;

import imgui.ImGui;
import imgui.ImVec2;
import imgui.flag.ImGuiColorEditFlags;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiMouseCursor;
import imgui.flag.ImGuiTreeNodeFlags;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImBoolean;
import imgui.type.ImInt;
import imgui.type.ImString;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.ints.IntSets;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.Nullable;

import us.dalneto.graphmachine.client.data.GraphAssets;
import us.dalneto.graphmachine.client.data.GraphAssetsLoader;
import us.dalneto.graphmachine.client.render.GraphRenderer;
import us.dalneto.graphmachine.client.render.GraphView;
import us.dalneto.graphmachine.graph.GraphCluster;

/** The ImGui side panel; view toggles write {@link GraphSettingsStore}. */
public final class GraphPanel {
    /**
     * The window's position and size are set by code every frame, so the user cannot move, resize
     * or collapse it, and nothing goes to an ini file.
     */
    private static final int WINDOW_FLAGS = ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoMove
            | ImGuiWindowFlags.NoCollapse | ImGuiWindowFlags.NoSavedSettings
            | ImGuiWindowFlags.NoBringToFrontOnFocus;
    /**
     * The swatches only display a colour: clicking one opens no picker, shows no tooltip and
     * starts no drag.
     */
    private static final int SWATCH_FLAGS = ImGuiColorEditFlags.NoAlpha
            | ImGuiColorEditFlags.NoTooltip | ImGuiColorEditFlags.NoDragDrop | ImGuiColorEditFlags.NoPicker;
    /**
     * Initial capacity of the ImGui text buffer that holds the filter.
     */
    private static final int FILTER_CAPACITY = 256;

    /** Width of the draggable splitter's grab band and line, in points. */
    private static final float SPLITTER_GRAB_PT = 4f;
    /**
     * Stroke width of the seam line, in points, before density scaling.
     */
    private static final float SPLITTER_LINE_PT = 2f;
    /**
     * Colours are packed with packColor, so these ints are in ABGR order.
     */
    private static final int SPLITTER_COLOR = packColor(96, 96, 102, 255);
    private static final int SPLITTER_ACTIVE_COLOR = packColor(74, 144, 226, 255);

    /**
     * Read-only here: it supplies the hovered class name, the apply progress and the front view.
     */
    private final GraphRenderer renderer;

    // Editor state is synced from the settings store whenever its version moves.
    private final ImString filterBuffer = new ImString(FILTER_CAPACITY);
    /**
     * The combo indices hold enum ordinals, which match the LABELS arrays because those follow
     * declaration order.
     */
    private final ImInt adjacentIndex = new ImInt();
    private final ImInt packageIndex = new ImInt();
    private final ImInt edgeIndex = new ImInt();
    /**
     * One shared checkbox value is reset from the settings before each cluster row is drawn.
     */
    private final ImBoolean checkbox = new ImBoolean();
    /**
     * Starts at -1 so the first draw always syncs, because the store's version starts at 0.
     */
    private int syncedVersion = -1;
    /**
     * Stays true across frames from the press on the seam until the mouse button is released.
     */
    private boolean draggingSplitter;

    public GraphPanel(GraphRenderer renderer) {
        this.renderer = renderer;
    }

    /** Scales a logical point count by the live density. */
    private static float px(float points) {
        return GraphImGuiContext.px(points);
    }

    /** Packs a color in ImGui's ABGR order. */
    private static int packColor(int r, int g, int b, int a) {
        // Alpha lands in the top byte and red in the low byte; for example, (74, 144, 226, 255)
        // packs to 0xFFE2904A.
        return a << 24 | b << 16 | g << 8 | r;
    }

    /** Sizes and positions are in framebuffer pixels; point sizes go through {@link #px}. */
    public void draw(int fullWidth, int height, int mainWidth) {
        // Syncing first means the widgets below show the stored values before any edit made this
        // frame.
        syncFromSettings();
        // The splitter draws on the foreground draw list, so it appears above the panel window
        // even though it runs before begin.
        drawSplitter(fullWidth, height, mainWidth);
        // ImGuiCond.Always reapplies the position and size every frame, so the window follows
        // window resizes and splitter drags.
        ImGui.setNextWindowPos(mainWidth, 0, ImGuiCond.Always);
        ImGui.setNextWindowSize(fullWidth - mainWidth, height, ImGuiCond.Always);
        if (ImGui.begin("Graph", WINDOW_FLAGS)) {
            // Content fills what the reserved footer height leaves.
            float footerHeight = ImGui.getFrameHeightWithSpacing() * 2 + px(8);
            // A negative height makes the child fill the window except for footerHeight at the
            // bottom.
            if (ImGui.beginChild("content", 0, -footerHeight, false)) {
                drawContent();
            }
            // ImGui requires endChild after every beginChild, whatever beginChild returned; the
            // same holds for end after begin.
            ImGui.endChild();
            drawFooter();
        }
        ImGui.end();
    }

    private void syncFromSettings() {
        // The panel's own edits also bump the version, so a sync follows each edit too.
        int version = GraphSettingsStore.version();
        if (version == syncedVersion) {
            return;
        }
        syncedVersion = version;
        GraphViewSettings settings = GraphSettingsStore.current();
        // Compares before writing, so a keystroke the store has already stored does not rewrite
        // the buffer being typed into.
        if (!filterBuffer.get().equals(settings.filter())) {
            filterBuffer.set(settings.filter());
        }
        adjacentIndex.set(settings.adjacentMode().ordinal());
        packageIndex.set(settings.packageMode().ordinal());
        edgeIndex.set(settings.edgeMode().ordinal());
    }

    /** Drags the seam between world and panel to resize the dock. The drag updates a live width
     * override instead of the persisted one, so the layout and renderer track the cursor each
     * frame; the setting is written once, when the drag ends. */
    private void drawSplitter(int fullWidth, int height, int mainWidth) {
        // A screen being open means the cursor is free rather than captured by the game.
        boolean cursorFree = Minecraft.getInstance().gui.screen() != null;
        ImVec2 mouse = ImGui.getMousePos();
        float grab = px(SPLITTER_GRAB_PT);
        // The grab band spans grab pixels on either side of the seam; at density 2 the band is 8
        // px each way, so a seam at x=1000 accepts 992 to 1008.
        boolean over = cursorFree && Math.abs(mouse.x - mainWidth) <= grab
                && mouse.y >= 0 && mouse.y <= height;
        float density = GraphImGuiContext.density();

        if (draggingSplitter) {
            if (ImGui.isMouseDown(0) && cursorFree) {
                // Converts the cursor's distance from the right edge to points; for example,
                // fullWidth 1920, mouse.x 1200 and density 2 give 360.
                PanelLayout.setDraggingWidthPt(Math.round((fullWidth - mouse.x) / density));
            } else {
                // Released: clear the override and persist the final width once.
                draggingSplitter = false;
                // The override is read before it is cleared, because -1 means no drag is in
                // progress.
                int widthPt = PanelLayout.draggingWidthPt();
                PanelLayout.setDraggingWidthPt(-1);
                if (widthPt > 0) {
                    // The record constructor clamps the width, and the store skips the write when
                    // the value is unchanged.
                    GraphSettingsStore.update(settings -> settings.withPanelWidthPt(widthPt));
                }
            }
        } else if (over && ImGui.isMouseClicked(0)) {
            draggingSplitter = true;
            // Seeding the override with the current width keeps the layout from jumping on the
            // frame the drag starts.
            PanelLayout.setDraggingWidthPt(PanelLayout.panelWidthPt());
        }
        if (over || draggingSplitter) {
            ImGui.setMouseCursor(ImGuiMouseCursor.ResizeEW);
        }

        // While dragging, the line follows the override; for example, 1920 - 360 * 2 puts it at
        // 1200. Otherwise it sits at this frame's mainWidth.
        float lineX = draggingSplitter ? fullWidth - PanelLayout.draggingWidthPt() * density : mainWidth;
        ImGui.getForegroundDrawList().addLine(lineX, 0, lineX, height,
                draggingSplitter || over ? SPLITTER_ACTIVE_COLOR : SPLITTER_COLOR, px(SPLITTER_LINE_PT));
    }

    private void drawContent() {
        // A width of -1 stretches the field to the window's right edge.
        ImGui.setNextItemWidth(-1);
        if (ImGui.inputTextWithHint("##filter", "Filter by package or class", filterBuffer)) {
            String text = filterBuffer.get();
            GraphSettingsStore.update(settings -> settings.withFilter(text));
        }

        ImGui.setNextItemWidth(-1);
        // The "##" prefix hides the label while still giving the widget a unique ID.
        if (ImGui.combo("##adjacent", adjacentIndex, GraphViewSettings.AdjacentMode.LABELS)) {
            // The chosen index maps back to the constant by ordinal.
            var mode = GraphViewSettings.AdjacentMode.values()[adjacentIndex.get()];
            GraphSettingsStore.update(settings -> settings.withAdjacentMode(mode));
        }

        ImGui.separator();
        // 170 points, scaled to pixels by the live density.
        ImGui.setNextItemWidth(px(170));
        if (ImGui.combo("Package labels", packageIndex, GraphViewSettings.PackageMode.LABELS)) {
            var mode = GraphViewSettings.PackageMode.values()[packageIndex.get()];
            GraphSettingsStore.update(settings -> settings.withPackageMode(mode));
        }
        ImGui.setNextItemWidth(px(170));
        if (ImGui.combo("Edges", edgeIndex, GraphViewSettings.EdgeMode.LABELS)) {
            var mode = GraphViewSettings.EdgeMode.values()[edgeIndex.get()];
            GraphSettingsStore.update(settings -> settings.withEdgeMode(mode));
        }

        ImGui.separator();
        // Null while no node is under the cursor.
        @Nullable String hovered = renderer.hoveredClassName();
        if (hovered == null) {
            ImGui.textDisabled("Aim at a node to see its class");
        } else {
            ImGui.textWrapped(hovered);
        }

        ImGui.separator();
        drawClusters();
    }

    private void drawClusters() {
        GraphAssets assets = GraphAssetsLoader.current();
        // Before the assets load there are no clusters, so the section is skipped entirely.
        if (assets == null) {
            return;
        }
        List<GraphCluster> clusters = assets.clusters().clusters();
        GraphViewSettings settings = GraphSettingsStore.current();
        // Only this graph's clusters count: the hidden set may hold ids that it does not have.
        int shown = (int) clusters.stream()
                .filter(cluster -> !settings.hiddenClusters().contains(cluster.id())).count();
        // A collapsed header skips the buttons and the rows.
        if (!ImGui.collapsingHeader("Clusters (" + shown + " of " + clusters.size() + " shown)",
                ImGuiTreeNodeFlags.DefaultOpen)) {
            return;
        }
        // "All" shows every cluster by emptying the hidden set.
        if (ImGui.smallButton("All")) {
            GraphSettingsStore.update(current -> current.withHiddenClusters(IntSets.emptySet()));
        }
        ImGui.sameLine();
        // "None" replaces the hidden set with this graph's cluster ids, so any other ids it held
        // are dropped.
        if (ImGui.smallButton("None")) {
            IntSet all = new IntOpenHashSet();
            for (GraphCluster cluster : clusters) {
                all.add(cluster.id());
            }
            GraphSettingsStore.update(current -> current.withHiddenClusters(all));
        }
        // Each row: a square swatch sized to the frame height, then the visibility checkbox.
        float swatch = ImGui.getFrameHeight();
        for (GraphCluster cluster : clusters) {
            // Scopes the "##swatch" and checkbox IDs to each cluster, so rows with the same label
            // do not clash.
            ImGui.pushID(cluster.id());
            int color = cluster.color();
            // The ARGB channels are converted to 0–1 floats, and alpha is forced to 1.
            ImGui.colorButton("##swatch", ARGB.red(color) / 255f, ARGB.green(color) / 255f,
                    ARGB.blue(color) / 255f, 1f, SWATCH_FLAGS, swatch, swatch);
            ImGui.sameLine();
            checkbox.set(!settings.hiddenClusters().contains(cluster.id()));
            if (ImGui.checkbox(cluster.label(), checkbox)) {
                // Copies the values into effectively final locals so the lambda can capture them.
                boolean hidden = !checkbox.get();
                int id = cluster.id();
                GraphSettingsStore.update(current -> current.withClusterHidden(id, hidden));
            }
            ImGui.popID();
        }
    }

    private void drawFooter() {
        ImGui.separator();
        // A progress bar width of -1 fills the available width.
        if (renderer.applying()) {
            ImGui.text("Applying changes");
            ImGui.progressBar(renderer.applyProgress(), -1, 0);
        } else {
            // Null until the renderer has built its first view.
            GraphView view = renderer.frontView();
            if (view == null) {
                ImGui.textDisabled("Waiting for the graph");
            } else {
                ImGui.textDisabled("Up to date");
                // The glyph count adds the name glyphs to the package glyphs.
                ImGui.textDisabled(view.nodeCount() + " nodes, " + view.edgeCount() + " edges, "
                        + (view.nameGlyphCount() + view.packageGlyphCount()) + " glyphs");
            }
        }
    }
}
