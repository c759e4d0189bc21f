/*
 * Persists the banned-item list and the two scan intervals as pretty-printed JSON files under the
 * server's serverconfig/bfcrr directory. init must run first: it resolves that directory from the
 * server and sets both file paths. Until it runs, every load returns an empty map or default
 * config and every save does nothing. Each load or save reads or rewrites one whole file, and read
 * and write failures are logged rather than thrown, so loads always hand back a usable map or
 * config.
 */
package com.selmefen.bfcrmod.banned;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selmefen.bfcrmod.BetterForgeChat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class BannedItemsDataStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private Path dataDir;
    private Path itemsFile;
    private Path configFile;

    /**
     * One entry per banned item. The item id is not stored here but is the key of the map it sits
     * in, and bannedAt is a millisecond timestamp.
     */
    public record BannedItemRecord(String name, String description, String bannedBy, long bannedAt) {}

    /**
     * Both values are counts of server ticks between scans.
     */
    public record BannedItemsConfig(int scanIntervalTicks, int blockScanIntervalTicks) {}

    /**
     * Must be called before any load or save, because the file fields stay null until this runs.
     */
    public void init(MinecraftServer server) {
        Path serverDir = server.m_129843_(LevelResource.f_78182_);
        this.dataDir = serverDir.resolve("serverconfig").resolve("bfcrr");

        try {
            Files.createDirectories(dataDir);
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to create banned items directory", e);
        }

        this.itemsFile = dataDir.resolve("banned_items.json");
        this.configFile = dataDir.resolve("banned_config.json");
    }

    public Map<String, BannedItemRecord> loadItems() {
        // A missing file, or a call before init, gives an empty mutable map that callers may fill.
        if (itemsFile == null || !Files.exists(itemsFile)) {
            return new HashMap<>();
        }

        try {
            String json = Files.readString(itemsFile);
            // The TypeToken keeps the generic type, so Gson builds BannedItemRecord values instead
            // of plain nested maps.
            Map<String, BannedItemRecord> items = GSON.fromJson(json, new TypeToken<Map<String, BannedItemRecord>>(){}.getType());
            // Gson yields null when the file holds no JSON value, which is treated the same as an
            // empty list.
            return items != null ? items : new HashMap<>();
        } catch (Exception e) {
            BetterForgeChat.LOGGER.error("Failed to load banned items", e);
            // The unreadable file is kept beside it, so the next save does not lose what it held.
            try { Files.copy(itemsFile, itemsFile.resolveSibling("banned_items.json.broken"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            return new HashMap<>();
        }
    }

    public void saveItems(Map<String, BannedItemRecord> items) {
        if (itemsFile == null) return;

        try {
            // Replaces the whole file with the given map, so anything not in the map is gone from
            // disk.
            Files.writeString(itemsFile, GSON.toJson(items));
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to save banned items", e);
        }
    }

    public BannedItemsConfig loadConfig() {
        if (configFile == null || !Files.exists(configFile)) {
            return new BannedItemsConfig(100, 200); // default: 5 seconds items, 10 seconds blocks
        }

        try {
            String json = Files.readString(configFile);
            BannedItemsConfig config = GSON.fromJson(json, BannedItemsConfig.class);
            if (config != null) {
                // Each field is checked on its own, so a file holding 0 and 400 loads as 100 and
                // 400. This keeps both intervals positive for the modulo checks that use them.
                int scanInterval = config.scanIntervalTicks() > 0 ? config.scanIntervalTicks() : 100;
                int blockInterval = config.blockScanIntervalTicks() > 0 ? config.blockScanIntervalTicks() : 200;
                return new BannedItemsConfig(scanInterval, blockInterval);
            }
            return new BannedItemsConfig(100, 200);
        } catch (Exception e) {
            BetterForgeChat.LOGGER.error("Failed to load banned items config", e);
            // The unreadable file is kept beside it, so the next save does not lose what it held.
            try { Files.copy(configFile, configFile.resolveSibling("banned_config.json.broken"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            return new BannedItemsConfig(100, 200);
        }
    }

    public void saveConfig(BannedItemsConfig config) {
        if (configFile == null) return;

        try {
            Files.writeString(configFile, GSON.toJson(config));
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to save banned items config", e);
        }
    }
}
