// Stand-in for Minecraft 1.20.1 (not the real game): the blocks of a world, air where none was set, and its game time.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    /** getBlockState(BlockPos) */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:air")).m_49966_());
    }

    /** setBlock(BlockPos, BlockState, int) */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60795_()) {
            return blocks.remove(pos) != null;
        }
        blocks.put(pos, state);
        return true;
    }

    /** destroyBlock(BlockPos, boolean) */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return blocks.remove(pos) != null;
    }

    /** getGameTime() */
    public long m_46467_() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }
}
