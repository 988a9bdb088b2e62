// Stand-in for the game's chunk: real block states for 16 x 16 columns, and its heightmaps.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess implements LevelHeightAccessor {

    private final int minY, height;
    private final BlockState[] blocks;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    public ChunkAccess(int minY, int height) {
        this.minY = minY;
        this.height = height;
        blocks = new BlockState[256 * height];
        Arrays.fill(blocks, Blocks.AIR.defaultBlockState());
    }

    private int index(BlockPos pos) {
        int y = pos.getY();
        if (y < minY || y > getMaxY()) {
            throw new IllegalArgumentException("y " + y + " outside " + minY + ".." + getMaxY());
        }
        return ((y - minY) * 16 + (pos.getZ() & 15)) * 16 + (pos.getX() & 15);
    }

    /**
     * This does not update the heightmaps, unlike the game's proto chunk, which updates them on
     * each set.
     */
    public void setBlockState(BlockPos pos, BlockState state) {
        blocks[index(pos)] = state;
    }

    /**
     * Throws for a y outside the chunk, where the game's chunks return an air state instead.
     */
    public BlockState getBlockState(BlockPos pos) {
        return blocks[index(pos)];
    }

    @Override
    public int getMinY() { return minY; }

    @Override
    public int getHeight() { return height; }

    public int getMaxY() { return minY + height - 1; }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }
}
