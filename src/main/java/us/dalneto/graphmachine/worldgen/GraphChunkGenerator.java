package us.dalneto.graphmachine.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

import org.jspecify.annotations.Nullable;

/**
 * The whole generator: a single solid floor layer at {@link #floorY} and air everywhere else, in
 * a single fixed biome.
 *
 * Only {@code buildTerrain} writes anything: the floor layer and the worldgen heightmaps that
 * match it. Mob spawning at generation and debug info are no-ops.
 */
public class GraphChunkGenerator extends ChunkGenerator {

    /** Default height of the floor layer, overridable through {@code floor_y}; spawning sits just above. */
    public static final int DEFAULT_FLOOR_Y = 64;

    /** Vertical bounds of the generated world, matching the overworld's. */
    private static final int MIN_Y = -64;
    /**
     * With MIN_Y -64, blocks run from y -64 up to y 319.
     */
    private static final int HEIGHT = 384;

    /**
     * Only "biome" is required; "floor" and "floor_y" fall back to black concrete and
     * DEFAULT_FLOOR_Y.
     */
    public static final MapCodec<GraphChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Biome.CODEC.fieldOf("biome").forGetter(g -> g.biome),
            BlockState.CODEC.optionalFieldOf("floor", Blocks.CONCRETE.pick(DyeColor.BLACK).defaultBlockState())
                    .forGetter(g -> g.floor),
            Codec.INT.optionalFieldOf("floor_y", DEFAULT_FLOOR_Y).forGetter(g -> g.floorY)
    ).apply(i, i.stable(GraphChunkGenerator::new)));

    private final Holder<Biome> biome;
    private final BlockState floor;
    private final int floorY;

    public GraphChunkGenerator(Holder<Biome> biome, BlockState floor, int floorY) {
        // Every position reports the same biome.
        super(new FixedBiomeSource(biome));
        this.biome = biome;
        this.floor = floor;
        this.floorY = floorY;
    }

    public GraphChunkGenerator(Holder<Biome> biome) {
        this(biome, Blocks.CONCRETE.black().defaultBlockState(), DEFAULT_FLOOR_Y);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public int getSpawnHeight(LevelHeightAccessor level) {
        // The first air block above the floor.
        return floorY + 1;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState random,
                                                       StructureManager structures, BiomeManager biomes,
                                                       @Nullable WorldGenRegion carverRegion, Set<Holder<Biome>> carverBiomes) {
        // A floor configured outside this chunk's height range is silently not built.
        if (floorY >= chunk.getMinY() && floorY <= chunk.getMaxY()) {
            // Keep the worldgen heightmaps in step with the floor.
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            Heightmap oceanFloor = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
            Heightmap worldSurface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);
            // x and z are chunk-local, 0 to 15, covering all 256 columns at the floor's height.
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(pos.set(x, floorY, z), floor);
                    // These two worldgen heightmaps are updated by hand for each floor block
                    // placed.
                    oceanFloor.update(x, floorY, z, floor);
                    worldSurface.update(x, floorY, z, floor);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Heightmaps that do not count the floor block see nothing down to the world bottom.
        return type.isOpaque().test(floor) ? floorY + 1 : level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // One entry per block from the world bottom up to the floor. With floor 64 and bottom -64
        // that is 129 entries, and the last one is the floor. A floor below the bottom gives an
        // empty column.
        int count = Math.max(0, floorY - level.getMinY() + 1);
        BlockState[] column = new BlockState[count];
        for (int i = 0; i < count; i++) {
            column[i] = i == count - 1 ? floor : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(level.getMinY(), column);
    }

    /**
     * Adds nothing to the debug screen.
     */
    @Override
    public void addDebugScreenInfo(List<String> result, RandomState random, BlockPos pos, SamplerContext samplerContext) {
    }

    /**
     * No mobs are placed when a chunk is generated.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        // Set to the floor's own height.
        return floorY;
    }
}
