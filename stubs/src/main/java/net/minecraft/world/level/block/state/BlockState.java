// Stand-in for the game's block state: a block with no properties, read as {"Name": "<block id>"}.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {

    public static final Codec<BlockState> CODEC = BuiltInRegistries.BLOCK.holderByNameCodec().fieldOf("Name")
            .xmap(holder -> holder.value().defaultBlockState(),
                    (BlockState state) -> BuiltInRegistries.BLOCK.get(state.block.id()).orElseThrow())
            .codec();

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /**
     * Only Blocks.AIR counts here, while in the game cave air and void air count as air too.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
