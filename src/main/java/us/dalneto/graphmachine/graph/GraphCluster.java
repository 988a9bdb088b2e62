package us.dalneto.graphmachine.graph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * One cluster of the class graph: its id, how many classes fell into it, the dominant packages
 * that label it, and its colour.
 */
public record GraphCluster(int id, int size, int color, List<PackageShare> topPackages) {

    /** A package that takes up part of a cluster, and how much of it does. */
    public record PackageShare(String name, float share) {
        /**
         * Serialised as {"package": ..., "share": ...}; both fields are required when decoding.
         */
        public static final Codec<PackageShare> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("package").forGetter(PackageShare::name),
                Codec.FLOAT.fieldOf("share").forGetter(PackageShare::share)
        ).apply(i, PackageShare::new));
    }

    /**
     * The JSON key is "top_packages", not the Java field name.
     */
    public static final Codec<GraphCluster> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("id").forGetter(GraphCluster::id),
            Codec.INT.fieldOf("size").forGetter(GraphCluster::size),
            Codec.INT.fieldOf("color").forGetter(GraphCluster::color),
            PackageShare.CODEC.listOf().fieldOf("top_packages").forGetter(GraphCluster::topPackages)
    ).apply(i, GraphCluster::new));

    public GraphCluster {
        // Keeps the record immutable whatever list is passed in; List.copyOf also rejects null
        // entries.
        topPackages = List.copyOf(topPackages);
    }

    /** "Cluster 7 - net.minecraft.world.level (412)", or "mixed" when no package is listed. */
    public String label() {
        // The first entry is taken as the dominant package, so the list's order decides the label.
        String top = topPackages.isEmpty() ? "mixed" : topPackages.getFirst().name();
        return "Cluster " + id + " - " + top + " (" + size + ")";
    }
}
