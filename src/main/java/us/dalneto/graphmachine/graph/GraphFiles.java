/*
 * Three fixed resource locations, all in the graphmachine namespace under graph/, naming the files
 * that hold the class graph's nodes, edges and clusters.
 */
package us.dalneto.graphmachine.graph;

import net.minecraft.resources.Identifier;

/** Resource locations for the extracted graph files. */
public final class GraphFiles {

    public static final Identifier NODES = Identifier.fromNamespaceAndPath("graphmachine", "graph/nodes.json");
    public static final Identifier EDGES = Identifier.fromNamespaceAndPath("graphmachine", "graph/edges.bin");
    public static final Identifier CLUSTERS = Identifier.fromNamespaceAndPath("graphmachine", "graph/clusters.json");

    private GraphFiles() {}
}
