// Stand-in for Minecraft 1.20.1 (not the real game): the server's scoreboard teams.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.scores.PlayerTeam;

public class ServerScoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final MinecraftServer server;

    ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerTeam(String) */
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /** addPlayerTeam(String) */
    public PlayerTeam m_83492_(String name) {
        return teams.computeIfAbsent(name, n -> new PlayerTeam(server::print));
    }

    /** addPlayerToTeam(String, PlayerTeam): a player is in one team at a time. */
    public boolean m_6546_(String player, PlayerTeam team) {
        teams.values().forEach(t -> t.players.remove(player));
        return team.players.add(player);
    }
}
