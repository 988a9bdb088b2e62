/*
 * Holds one registry key, graphmachine:graph in the world preset registry; same identifier as the
 * dimension type key, but a separate registry.
 */
package us.dalneto.graphmachine.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class GraphPresets {

    public static final ResourceKey<WorldPreset> GRAPH = ResourceKey.create(
            Registries.WORLD_PRESET,
            Identifier.fromNamespaceAndPath("graphmachine", "graph"));

    private GraphPresets() {}
}
