// Stand-in for Minecraft 1.20.1 (not the real game): something in the world with an id, a name and a position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public abstract class Entity {
    protected final MinecraftServer server;
    private final UUID uuid;
    private final String name;
    private final BlockPos position;

    protected Entity(MinecraftServer server, UUID uuid, String name, BlockPos position) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.position = position;
    }

    /** getUUID() */
    public UUID m_20148_() {
        return uuid;
    }

    /** getServer() */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** getName() */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getScoreboardName() */
    public String m_6302_() {
        return name;
    }

    /** blockPosition() */
    public BlockPos m_20183_() {
        return position;
    }
}
