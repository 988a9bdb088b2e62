// Stand-in for the game's per-chunk heightmap: the first free height of each column.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {

    private final Types type;
    private final int[] firstFree = new int[256];

    public Heightmap(LevelHeightAccessor chunk, Types type) {
        this.type = type;
        Arrays.fill(firstFree, chunk.getMinY());
    }

    /** Raises the column to just above y when the state counts for this type. */
    public boolean update(int x, int y, int z, BlockState state) {
        int i = (x & 15) + (z & 15) * 16;
        if (y < firstFree[i] || !type.isOpaque().test(state)) {
            return false;
        }
        firstFree[i] = y + 1;
        return true;
    }

    public int getFirstAvailable(int x, int z) {
        return firstFree[(x & 15) + (z & 15) * 16];
    }

    public enum Types {
        OCEAN_FLOOR_WG, WORLD_SURFACE_WG;

        public Predicate<BlockState> isOpaque() {
            return state -> !state.isAir();
        }
    }
}
