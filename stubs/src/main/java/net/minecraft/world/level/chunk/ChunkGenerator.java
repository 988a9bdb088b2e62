// Stand-in for the game's chunk generator base class.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public abstract class ChunkGenerator {

    /**
     * The biome source is dropped here, while the game keeps it for getBiomeSource and biome
     * lookups.
     */
    public ChunkGenerator(BiomeSource biomeSource) {
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract int getSpawnHeight(LevelHeightAccessor level);

    public abstract CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState random,
            StructureManager structures, BiomeManager biomes, WorldGenRegion carverRegion, Set<Holder<Biome>> carverBiomes);

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);

    public abstract void addDebugScreenInfo(List<String> result, RandomState random, BlockPos pos, SamplerContext samplerContext);

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getMinY();

    public abstract int getGenDepth();

    public abstract int getSeaLevel();
}
