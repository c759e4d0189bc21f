/*
 * Persists announcement definitions and per-player toggle preferences as two JSON files in a bfcrr
 * folder under serverconfig, reading and writing each file whole with Gson. init must run first to
 * set both paths; until then every load returns an empty map and every save returns without
 * writing. A missing file, an empty file or a failed read is logged where relevant and yields an
 * empty map, so callers get a non-null map on these paths.
 */
package com.selmefen.bfcrmod.announcements;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmefen.bfcrmod.BetterForgeChat;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Simple JSON-backed data store for announcements and per-player preferences.
 */
public class AnnouncementDataStore {

    /**
     * One Gson instance is shared by all stores; its default settings write compact JSON with no
     * pretty printing.
     */
    private static final Gson GSON = new Gson();

    private Path announcementsPath;
    private Path prefsPath;

    public void init(MinecraftServer server) {
        // Both files share this root: the path from m_129843_ with f_78182_, extended by
        // serverconfig/bfcrr.
        Path root = server.m_129843_(LevelResource.f_78182_)
                .resolve("serverconfig")
                .resolve("bfcrr");
        this.announcementsPath = root.resolve("announcements.json");
        this.prefsPath = root.resolve("announcement_prefs.json");
        try {
            // Errors are ignored here; a later save into a folder that could not be made fails and
            // is logged by its own catch block.
            Files.createDirectories(root);
        } catch (IOException ignored) {
        }
    }

    public Map<String, AnnouncementRecord> loadAnnouncements() {
        if (announcementsPath == null || !Files.exists(announcementsPath)) return new HashMap<>();
        try (Reader r = Files.newBufferedReader(announcementsPath)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds
            // AnnouncementRecord values rather than plain maps.
            Type type = new TypeToken<Map<String, AnnouncementRecord>>(){}.getType();
            Map<String, AnnouncementRecord> data = GSON.fromJson(r, type);
            // Gson returns null for empty file content, which becomes an empty map here.
            return data != null ? data : new HashMap<>();
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to read announcements.json", e);
            return new HashMap<>();
        }
    }

    public void saveAnnouncements(Map<String, AnnouncementRecord> data) {
        if (announcementsPath == null) return;
        // With default options the writer creates or truncates the file, so the whole map replaces
        // the previous contents.
        try (Writer w = Files.newBufferedWriter(announcementsPath)) {
            GSON.toJson(data, w);
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to save announcements.json", e);
        }
    }

    public Map<String, Map<String, Boolean>> loadPrefs() {
        if (prefsPath == null || !Files.exists(prefsPath)) return new HashMap<>();
        try (Reader r = Files.newBufferedReader(prefsPath)) {
            // Nested maps run from player name to announcement id to a flag, where true means the
            // player has that announcement disabled.
            Type type = new TypeToken<Map<String, Map<String, Boolean>>>(){}.getType();
            Map<String, Map<String, Boolean>> data = GSON.fromJson(r, type);
            return data != null ? data : new HashMap<>();
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to read player_prefs.json", e);
            return new HashMap<>();
        }
    }

    public void savePrefs(Map<String, Map<String, Boolean>> data) {
        if (prefsPath == null) return;
        try (Writer w = Files.newBufferedWriter(prefsPath)) {
            GSON.toJson(data, w);
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to save player_prefs.json", e);
        }
    }

    /**
     * The type decides how the manager runs the record: "text" uses message, target and
     * toggleable, while "command" uses command, and the unused fields are null.
     */
    public record AnnouncementRecord(
            String type,
            long intervalMs,
            String message,
            String target,
            String command,
            boolean toggleable
    ) {}
}
