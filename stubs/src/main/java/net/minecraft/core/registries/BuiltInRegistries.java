// Stand-in for the game's built-in registries.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class BuiltInRegistries {

    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new Registry<>(Registries.CHUNK_GENERATOR);
    /**
     * Unknown ids give null here, while the game's block registry falls back to air.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Biome> BIOME = new Registry<>(Registries.BIOME);

    static {
        BLOCK.register(Blocks.AIR.id(), Blocks.AIR);
        for (DyeColor color : DyeColor.values()) {
            Block block = Blocks.CONCRETE.pick(color);
            BLOCK.register(block.id(), block);
        }
        BIOME.register(Identifier.parse("plains"), new Biome());
    }

    private BuiltInRegistries() {}
}
