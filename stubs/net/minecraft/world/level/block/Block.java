// Stand-in for Minecraft 1.20.1 (not the real game): a block kind with one state; its id lives in ForgeRegistries.BLOCKS.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(boolean air) {
        defaultState = new BlockState(this, air);
    }

    /** defaultBlockState() */
    public BlockState m_49966_() {
        return defaultState;
    }
}
