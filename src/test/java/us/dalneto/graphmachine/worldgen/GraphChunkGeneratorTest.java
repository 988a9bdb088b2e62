/*
 * Runs GraphChunkGenerator on bare chunks spanning y -64 to 319 and checks its single floor layer.
 * The default floor is black concrete at y 64, and the three-argument constructor takes another
 * block and floor y. Base height, base column and built terrain must all agree with that floor,
 * and a floor outside the chunk's range changes nothing.
 */
package us.dalneto.graphmachine.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.junit.jupiter.api.Test;

class GraphChunkGeneratorTest {

    private static final Holder<Biome> PLAINS = BuiltInRegistries.BIOME.get(Identifier.parse("plains")).orElseThrow();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState BLACK = Blocks.CONCRETE.black().defaultBlockState();

    private static ChunkAccess chunk() {
        // A minimum y of -64 and a height of 384 give blocks from y -64 to 319.
        return new ChunkAccess(-64, 384);
    }

    private static ChunkAccess build(GraphChunkGenerator generator) {
        ChunkAccess chunk = chunk();
        // buildTerrain returns a future, and join waits for it so the chunk is filled before the
        // asserts.
        generator.buildTerrain(chunk, new Blender(), new RandomState(), new StructureManager(), new BiomeManager(),
                null, Set.of()).join();
        return chunk;
    }

    @Test
    void baseHeightCountsOnlyAFloorTheHeightmapSees() {
        RandomState random = new RandomState();
        Heightmap.Types type = Heightmap.Types.WORLD_SURFACE_WG;
        // The black floor at y 64 puts the first free block at 65.
        assertEquals(65, new GraphChunkGenerator(PLAINS).getBaseHeight(3, 9, type, chunk(), random));
        // WORLD_SURFACE_WG does not see an air floor, so the height falls to the chunk's bottom,
        // -64.
        assertEquals(-64, new GraphChunkGenerator(PLAINS, AIR, 64).getBaseHeight(3, 9, type, chunk(), random));
    }

    @Test
    void baseColumnRunsFromBottomToFloor() {
        NoiseColumn column = new GraphChunkGenerator(PLAINS).getBaseColumn(0, 0, chunk(), new RandomState());
        // The column has one entry per y from -64 to 64 inclusive: 64 + 64 + 1 = 129.
        assertEquals(129, column.size());
        // getBlock takes a world y. Block 64 is the floor, while 63 and the bottom, -64, are air.
        assertEquals(BLACK, column.getBlock(64));
        assertEquals(AIR, column.getBlock(63));
        assertEquals(AIR, column.getBlock(-64));
        // A floor at -65 lies below the chunk, which leaves an empty column.
        assertEquals(0, new GraphChunkGenerator(PLAINS, BLACK, -65).getBaseColumn(0, 0, chunk(), new RandomState()).size());
    }

    @Test
    void buildTerrainKeepsTheHeightmapsInStep() {
        ChunkAccess chunk = build(new GraphChunkGenerator(PLAINS));
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Both worldgen heightmaps report 65 in all 256 columns, matching getBaseHeight.
                assertEquals(65, chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG).getFirstAvailable(x, z));
                assertEquals(65, chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG).getFirstAvailable(x, z));
            }
        }
    }

    @Test
    void floorOutsideChunkWritesNothing() {
        // -65 is just below the chunk and 320 is just above it.
        for (int floorY : new int[] {-65, 320}) {
            ChunkAccess chunk = build(new GraphChunkGenerator(PLAINS, BLACK, floorY));
            for (int y = -64; y < 320; y++) {
                for (int i = 0; i < 256; i++) {
                    // i & 15 gives x and i >> 4 gives z, which covers the 16 × 16 columns.
                    assertEquals(AIR, chunk.getBlockState(new BlockPos(i & 15, y, i >> 4)));
                }
            }
        }
    }
}
