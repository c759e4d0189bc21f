// Stand-in for Minecraft 1.20.1 (not the real game): the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers() */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID uuid) {
        return players.stream().filter(p -> p.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    /** getPlayerByName(String) */
    public ServerPlayer m_11255_(String name) {
        return players.stream().filter(p -> p.m_6302_().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
