/*
 * Holds the panel's view settings as an immutable record. Each with method builds a new instance
 * through the compact constructor, which copies the hidden cluster set into an unmodifiable set
 * and clamps the panel width. CODEC maps the fields to JSON keys with defaults, so a partial file
 * still loads. sameView separates changes that require a view rebuild from layout-only changes.
 * Each nested enum pairs a serialized name for the file with a label for the panel's combo boxes.
 */
package us.dalneto.graphmachine.client.panel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.ints.IntSets;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.StringRepresentable;

import us.dalneto.graphmachine.graph.GraphFilter;

/** Panel-owned view settings. The filter is stored as typed; terms are derived. */
public record GraphViewSettings(String filter, AdjacentMode adjacentMode, PackageMode packageMode,
                                EdgeMode edgeMode, IntSet hiddenClusters, int panelWidthPt,
                                boolean panelVisible) {
    /** Bounds and default for the draggable panel width, in points. */
    public static final int MIN_PANEL_WIDTH_PT = 240;
    public static final int MAX_PANEL_WIDTH_PT = 600;
    /**
     * Lies within the clamp range, so DEFAULT passes through the constructor unchanged.
     */
    public static final int DEFAULT_PANEL_WIDTH_PT = 360;

    /**
     * Empty filter, matches only, package labels shown, cluster edges, no clusters hidden, and a
     * visible 360-point panel.
     */
    public static final GraphViewSettings DEFAULT = new GraphViewSettings("", AdjacentMode.HIDDEN,
            PackageMode.SHOW, EdgeMode.CLUSTERS, IntSets.emptySet(), DEFAULT_PANEL_WIDTH_PT, true);

    /**
     * Every field is optional with the same default as DEFAULT. Hidden clusters are written as a
     * sorted list, so the output does not depend on hash order, and they are read back into a set,
     * which merges duplicate ids.
     */
    public static final Codec<GraphViewSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("filter", "").forGetter(GraphViewSettings::filter),
            AdjacentMode.CODEC.optionalFieldOf("adjacent_nodes", AdjacentMode.HIDDEN)
                    .forGetter(GraphViewSettings::adjacentMode),
            PackageMode.CODEC.optionalFieldOf("package_labels", PackageMode.SHOW)
                    .forGetter(GraphViewSettings::packageMode),
            EdgeMode.CODEC.optionalFieldOf("edges", EdgeMode.CLUSTERS)
                    .forGetter(GraphViewSettings::edgeMode),
            Codec.INT.listOf().optionalFieldOf("hidden_clusters", List.<Integer>of())
                    .xmap(list -> (IntSet) new IntOpenHashSet(list),
                            set -> set.intStream().sorted().boxed().toList())
                    .forGetter(GraphViewSettings::hiddenClusters),
            Codec.INT.optionalFieldOf("panel_width", DEFAULT_PANEL_WIDTH_PT)
                    .forGetter(GraphViewSettings::panelWidthPt),
            Codec.BOOL.optionalFieldOf("panel_visible", true).forGetter(GraphViewSettings::panelVisible)
    ).apply(i, GraphViewSettings::new));

    public GraphViewSettings {
        // Copying means a caller changing the set it passed in cannot change this record, and
        // wrapping it keeps the accessor read-only.
        hiddenClusters = IntSets.unmodifiable(new IntOpenHashSet(hiddenClusters));
        // Out-of-range widths are pulled into bounds; for example, 100 becomes 240 and 800 becomes
        // 600.
        panelWidthPt = Math.clamp(panelWidthPt, MIN_PANEL_WIDTH_PT, MAX_PANEL_WIDTH_PT);
    }

    /**
     * Like every with method, this goes through the constructor, so the copy and clamp rules still
     * apply.
     */
    public GraphViewSettings withFilter(String filter) {
        return new GraphViewSettings(filter, adjacentMode, packageMode, edgeMode, hiddenClusters,
                panelWidthPt, panelVisible);
    }

    public GraphViewSettings withAdjacentMode(AdjacentMode mode) {
        return new GraphViewSettings(filter, mode, packageMode, edgeMode, hiddenClusters,
                panelWidthPt, panelVisible);
    }

    public GraphViewSettings withPackageMode(PackageMode mode) {
        return new GraphViewSettings(filter, adjacentMode, mode, edgeMode, hiddenClusters,
                panelWidthPt, panelVisible);
    }

    public GraphViewSettings withEdgeMode(EdgeMode mode) {
        return new GraphViewSettings(filter, adjacentMode, packageMode, mode, hiddenClusters,
                panelWidthPt, panelVisible);
    }

    public GraphViewSettings withHiddenClusters(IntSet hidden) {
        return new GraphViewSettings(filter, adjacentMode, packageMode, edgeMode, hidden,
                panelWidthPt, panelVisible);
    }

    public GraphViewSettings withClusterHidden(int cluster, boolean hidden) {
        // Adding an id that is already present, or removing one that is absent, gives an equal
        // record, so the store records no change.
        IntSet set = new IntOpenHashSet(hiddenClusters);
        if (hidden) {
            set.add(cluster);
        } else {
            set.remove(cluster);
        }
        return withHiddenClusters(set);
    }

    /**
     * The width is clamped by the constructor; for example, 1000 is stored as 600.
     */
    public GraphViewSettings withPanelWidthPt(int widthPt) {
        return new GraphViewSettings(filter, adjacentMode, packageMode, edgeMode, hiddenClusters,
                widthPt, panelVisible);
    }

    public GraphViewSettings withPanelVisible(boolean visible) {
        return new GraphViewSettings(filter, adjacentMode, packageMode, edgeMode, hiddenClusters,
                panelWidthPt, visible);
    }

    /** Compares the fields a view rebuild depends on, leaving out the panel width and
     * visibility. */
    public boolean sameView(GraphViewSettings other) {
        // Set equality compares contents, so two hidden sets built in different orders still count
        // as the same view.
        return filter.equals(other.filter) && adjacentMode == other.adjacentMode
                && packageMode == other.packageMode && edgeMode == other.edgeMode
                && hiddenClusters.equals(other.hiddenClusters);
    }

    public List<String> filterTerms() {
        // Derived from the stored text on every call; nothing is cached.
        return GraphFilter.terms(filter);
    }

    /** How filter-adjacent nodes display. */
    public enum AdjacentMode implements StringRepresentable {
        HIDDEN("hidden", "Matches only"),
        ALL_EDGES("all_edges", "Adjacent nodes, all edges"),
        MATCH_EDGES("match_edges", "Adjacent nodes, edges to matches");

        /**
         * The file uses the serialized names, not the display labels.
         */
        public static final Codec<AdjacentMode> CODEC = StringRepresentable.fromEnum(AdjacentMode::values);
        /**
         * Built in declaration order, so a combo index is the constant's ordinal.
         */
        public static final String[] LABELS = Arrays.stream(values()).map(AdjacentMode::label).toArray(String[]::new);

        private final String name;
        private final String label;

        AdjacentMode(String name, String label) {
            this.name = name;
            this.label = label;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public String label() {
            return label;
        }

        /** Whether nodes adjacent to filter matches display at all. */
        public boolean showsAdjacent() {
            // ALL_EDGES and MATCH_EDGES both show adjacent nodes; they differ only in which of
            // those nodes' edges are drawn.
            return this != HIDDEN;
        }
    }

    /** Package name glyph visibility. */
    public enum PackageMode implements StringRepresentable {
        SHOW("show", "Show"),
        HOVER("hover", "On mouseover"),
        HIDDEN("hidden", "Hidden");

        public static final Codec<PackageMode> CODEC = StringRepresentable.fromEnum(PackageMode::values);
        /**
         * Built in declaration order, so the panel's combo index equals the ordinal.
         */
        public static final String[] LABELS = Arrays.stream(values()).map(PackageMode::label).toArray(String[]::new);

        private final String name;
        private final String label;

        PackageMode(String name, String label) {
            this.name = name;
            this.label = label;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public String label() {
            return label;
        }
    }

    /** Edge display mode. */
    public enum EdgeMode implements StringRepresentable {
        CLUSTERS("clusters", "Cluster to cluster"),
        NODES("nodes", "Node to node"),
        HIDDEN("hidden", "Hidden");

        /**
         * Reads and writes the serialized names, such as "clusters".
         */
        public static final Codec<EdgeMode> CODEC = StringRepresentable.fromEnum(EdgeMode::values);
        /**
         * Built in declaration order, so the panel's combo index equals the ordinal.
         */
        public static final String[] LABELS = Arrays.stream(values()).map(EdgeMode::label).toArray(String[]::new);

        private final String name;
        private final String label;

        EdgeMode(String name, String label) {
            this.name = name;
            this.label = label;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public String label() {
            return label;
        }
    }
}
