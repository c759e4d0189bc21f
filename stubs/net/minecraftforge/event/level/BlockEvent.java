// Stand-in for Forge (not the real library): block events.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final BlockPos pos;

    public BlockEvent(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Posted before an entity places a block; cancelled, the block is not placed. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final BlockState placedBlock;
        private final Entity entity;

        public EntityPlaceEvent(BlockPos pos, BlockState placedBlock, Entity entity) {
            super(pos);
            this.placedBlock = placedBlock;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() {
            return placedBlock;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
