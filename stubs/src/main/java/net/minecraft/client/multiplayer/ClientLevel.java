// Stand-in for the game's client level: its dimension type and the chunks its generator wrote, made as needed.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class ClientLevel implements LevelHeightAccessor {
    private final Holder<DimensionType> dimensionType;
    private final ChunkGenerator generator;
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();

    public ClientLevel(Holder<DimensionType> dimensionType, ChunkGenerator generator) {
        this.dimensionType = dimensionType;
        this.generator = generator;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    @Override
    public int getMinY() {
        return dimensionType.value().minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.value().height();
    }

    /** The chunk at these chunk coordinates, generated on first use. */
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        // Builds and caches terrain locally on first request, whereas the game's client level
        // holds only chunks the server sent.
        return chunks.computeIfAbsent((long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL), key -> {
            ChunkAccess chunk = new ChunkAccess(getMinY(), getHeight());
            return generator.buildTerrain(chunk, new Blender(), new RandomState(), new StructureManager(),
                    new BiomeManager(), (WorldGenRegion) null, Set.of()).join();
        });
    }

    public BlockState getBlockState(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }
}
