// Stand-in for the game's biome (a placeholder value), read by name from the biome registry.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Biome {

    public static final Codec<Holder<Biome>> CODEC = BuiltInRegistries.BIOME.holderByNameCodec();
}
