// Stand-in for the game's block list: air and the concrete colours.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public final class Blocks {

    public static final Block AIR = new Block(Identifier.parse("air"));
    public static final Dyed CONCRETE = new Dyed("concrete");

    private Blocks() {}

    /** One block per dye colour, named {@code minecraft:<colour>_<suffix>}. */
    public static final class Dyed {

        private final Map<DyeColor, Block> blocks = new EnumMap<>(DyeColor.class);

        Dyed(String suffix) {
            for (DyeColor color : DyeColor.values()) {
                blocks.put(color, new Block(Identifier.parse(color.getName() + "_" + suffix)));
            }
        }

        public Block pick(DyeColor color) {
            return blocks.get(color);
        }

        public Block black() {
            return pick(DyeColor.BLACK);
        }
    }
}
