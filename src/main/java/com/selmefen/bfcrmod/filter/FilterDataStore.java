/*
 * Reads and writes the word-filter map as JSON through Gson, keyed by filter id with a
 * FilterRecord as each value. init must run first: it builds filtersPath from the path returned
 * for LevelResource.f_78182_ plus serverconfig/bfcrr/filters.json and creates the folders. Until
 * then, loading returns an empty map and saving does nothing. A file that cannot be read or parsed
 * is logged, copied aside and treated as empty.
 */
package com.selmefen.bfcrmod.filter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selmefen.bfcrmod.BetterForgeChat;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persistence layer for word filters. Data is stored in JSON at serverconfig/bfcrr/filters.json in the world directory.
 */
public class FilterDataStore {
    private static final Gson GSON = new Gson();
    private Path filtersPath;

    public void init(MinecraftServer server) {
        Path worldDir = server.m_129843_(LevelResource.f_78182_);
        Path configDir = worldDir.resolve("serverconfig").resolve("bfcrr");
        this.filtersPath = configDir.resolve("filters.json");

        try {
            // A failure here is swallowed; it shows up later as the error logged by saveFilters
            // when the file cannot be written.
            Files.createDirectories(configDir);
        } catch (IOException e) {
            // Ignored
        }
    }

    public Map<String, FilterRecord> loadFilters() {
        if (filtersPath == null || !Files.exists(filtersPath)) {
            return new HashMap<>();
        }
        try (Reader r = Files.newBufferedReader(filtersPath)) {
            Type type = new TypeToken<Map<String, FilterRecord>>() {}.getType();
            Map<String, FilterRecord> data = GSON.fromJson(r, type);
            // Gson returns null for an empty file, and that null is turned into an empty map.
            return data != null ? data : new HashMap<>();
        } catch (IOException | JsonParseException e) {
            BetterForgeChat.LOGGER.error("Failed to read filters.json", e);
            // The unreadable file is kept beside it, so the next save does not lose what it held.
            try { Files.copy(filtersPath, filtersPath.resolveSibling("filters.json.broken"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            return new HashMap<>();
        }
    }

    public void saveFilters(Map<String, FilterRecord> data) {
        if (filtersPath == null) return;
        // newBufferedWriter creates the file or truncates an existing one, so each save replaces
        // the whole file with the current map.
        try (Writer w = Files.newBufferedWriter(filtersPath)) {
            GSON.toJson(data, w);
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to save filters.json", e);
        }
    }

    public record FilterRecord(String wordToFilter, String replacement, boolean caseSensitive) {}
}
