/*
 * Holds a single registry key, graphmachine:graph in the dimension type registry, so other code
 * can name that dimension type without rebuilding the identifier.
 */
package us.dalneto.graphmachine.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.DimensionType;

public final class GraphDimensionTypes {

    public static final ResourceKey<DimensionType> GRAPH = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            Identifier.fromNamespaceAndPath("graphmachine", "graph"));

    private GraphDimensionTypes() {}
}
