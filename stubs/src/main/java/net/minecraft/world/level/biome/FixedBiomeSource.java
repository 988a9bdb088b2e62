// Stand-in for the game's single-biome source.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public record FixedBiomeSource(Holder<Biome> biome) implements BiomeSource {}
