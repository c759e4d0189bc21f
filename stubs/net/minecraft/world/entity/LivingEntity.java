// Stand-in for Minecraft 1.20.1 (not the real game): an entity that holds items.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(MinecraftServer server, UUID uuid, String name, BlockPos position) {
        super(server, uuid, name, position);
    }

    /** getMainHandItem() */
    public abstract ItemStack m_21205_();
}
