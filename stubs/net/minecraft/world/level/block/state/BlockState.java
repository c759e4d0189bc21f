// Stand-in for Minecraft 1.20.1 (not the real game): a placed block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block, boolean air) {
    /** getBlock() */
    public Block m_60734_() {
        return block;
    }

    /** isAir() */
    public boolean m_60795_() {
        return air;
    }
}
