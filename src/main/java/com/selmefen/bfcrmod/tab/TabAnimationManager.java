/*
 * Animates tab-list prefixes by permission group. load reads a JSON map from group name to a
 * change interval and a list of texts. tick, called repeatedly, looks up each online player's
 * LuckPerms primary group and advances that player's frame once the interval has passed. It then
 * sets the current text as the prefix of a scoreboard team owned by that player. Frame state per
 * player lives in a map keyed by UUID, and load must run first, since until then the animation map
 * is empty and LuckPerms is unset.
 */
package com.selmefen.bfcrmod.tab;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.TextFormatter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.PlayerTeam;

public class TabAnimationManager {
    private static final Gson GSON = new Gson();

    /**
     * One group's settings: the minimum tick gap between frame changes and the texts shown in
     * turn.
     */
    public record AnimationEntry(int changeIntervalTicks, List<String> texts) {}

    private Map<String, AnimationEntry> animations = new HashMap<>();
    /**
     * Entries are never removed here, so a player who returns resumes from its stored frame.
     */
    private final Map<UUID, State> states = new HashMap<>();
    private long lastTick = 0L;
    private Path configPath;
    private LuckPerms luckPerms;

    public void load(MinecraftServer server, LuckPerms lp) {
        luckPerms = lp;
        Path root = server.m_129843_(LevelResource.f_78182_);
        configPath = root.resolve("serverconfig").resolve("bfcr_tab_animations.json");
        // Cleared before reading, so a missing file, a null JSON result or a read or parse error
        // leaves no animations, and tick then returns at once.
        animations.clear();
        if (Files.exists(configPath)) {
            try (Reader r = Files.newBufferedReader(configPath)) {
                Type type = new TypeToken<Map<String, AnimationEntry>>(){}.getType();
                Map<String, AnimationEntry> parsed = GSON.fromJson(r, type);
                if (parsed != null) {
                    animations.putAll(parsed);
                }
            } catch (IOException | JsonParseException e) {
                BetterForgeChat.LOGGER.error("Failed to read tab animation config", e);
            }
        }
    }

    public void tick(MinecraftServer server) {
        if (animations.isEmpty()) {
            return;
        }
        long now = server.m_129783_().m_46467_();
        // Skips a second call that reports the same tick value, so frames do not advance twice in
        // one tick.
        if (now == lastTick) {
            return;
        }
        lastTick = now;

        ServerScoreboard scoreboard = server.m_129896_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            String group = getPrimaryGroup(player.m_20148_());
            if (group == null) {
                continue;
            }
            AnimationEntry entry = animations.get(group);
            if (entry == null || entry.texts == null || entry.texts.isEmpty()) {
                continue;
            }

            State state = states.computeIfAbsent(player.m_20148_(), id -> new State(entry.changeIntervalTicks));
            // Example: interval 20 and last change at 100 gives no change at 119 and an advance at
            // 120, which becomes the new last change.
            if (state.shouldAdvance(entry.changeIntervalTicks, now)) {
                state.nextFrame(entry.texts.size());
            }

            // The modulo keeps the index in range if a reload left a shorter list than the stored
            // frame expects.
            String frame = entry.texts.get(state.frame % entry.texts.size());
            MutableComponent prefix = TextFormatter.stringToFormattedText(frame + " ", true, true, player.m_20148_());

            // Each player gets their own team so the animated frame can be shown as the team prefix
            String teamName = "bfcr_" + player.m_20148_().toString();
            PlayerTeam team = scoreboard.m_83489_(teamName);
            // The player is joined to the team only when it is created; later ticks just replace
            // the prefix.
            if (team == null) {
                team = scoreboard.m_83492_(teamName);
                scoreboard.m_6546_(player.m_6302_(), team);
            }
            team.m_83360_(prefix);
        }
    }

    /**
     * Null here, when LuckPerms is unset or the user is not loaded, makes tick skip the player.
     */
    private String getPrimaryGroup(UUID uuid) {
        if (luckPerms == null) {
            return null;
        }
        User user = luckPerms.getUserManager().getUser(uuid);
        if (user == null) {
            return null;
        }
        return user.getPrimaryGroup();
    }

    private static class State {
        private int frame = 0;
        private long lastChange = 0L;

        public State(int interval) {
        }

        boolean shouldAdvance(int interval, long now) {
            if (now - lastChange >= interval) {
                lastChange = now;
                return true;
            }
            return false;
        }

        void nextFrame(int modulo) {
            // Wraps back to the first text, e.g. with three texts the frames go 0, 1, 2, 0.
            frame = (frame + 1) % modulo;
        }
    }
}
