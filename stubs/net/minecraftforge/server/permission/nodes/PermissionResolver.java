// Stand-in for Forge's permission API (not the real library): gives a node's value for a player (null when offline).
package net.minecraftforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface PermissionResolver<T> {
    T resolve(ServerPlayer player, UUID playerUUID);
}
