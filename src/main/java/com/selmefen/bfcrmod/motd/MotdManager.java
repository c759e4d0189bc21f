package com.selmefen.bfcrmod.motd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selmefen.bfcrmod.BetterForgeChat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Manages configurable MOTD lines.
 */
public class MotdManager {
    /**
     * Pretty printing keeps motd.json readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    private final Path configPath;
    private MotdConfig config;
    private boolean loaded = false;

    /**
     * Nothing is read here. The manager holds an empty default until load() runs.
     */
    public MotdManager(Path configDir) {
        this.configPath = configDir.resolve("motd.json");
        this.config = new MotdConfig();
    }

    /**
     * Loads MOTD configuration from file.
     */
    public void load() {
        try {
            if (Files.exists(configPath)) {
                String json = Files.readString(configPath);
                config = GSON.fromJson(json, MotdConfig.class);
                // Content that parses to JSON null leaves Gson returning null, so a default config
                // is used.
                if (config == null) {
                    config = new MotdConfig();
                }
                // A file with "motdLines": null would otherwise leave a null list behind every
                // list method.
                if (config.motdLines == null) {
                    config.motdLines = new ArrayList<>();
                }
            } else {
                config = new MotdConfig();
                // A missing file is created with defaults so there is one to edit.
                save();
            }
            // activeIndex is not checked against the list here. getFormattedMotd tolerates an
            // out-of-range value.
            loaded = true;
            BetterForgeChat.LOGGER.info("[MOTD] Loaded {} MOTD line(s)", config.motdLines.size());
        } catch (Exception e) {
            BetterForgeChat.LOGGER.error("[MOTD] Failed to load config: {}", e.getMessage());
            // The unreadable file is kept beside it, so the next save does not lose what it held.
            try { Files.copy(configPath, configPath.resolveSibling("motd.json.broken"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            config = new MotdConfig();
            loaded = true;
        }
    }

    /**
     * Saves MOTD configuration to file.
     */
    public void save() {
        try {
            // The config directory may not exist yet. Write failures are only logged, and the
            // in-memory change stays.
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, GSON.toJson(config));
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("[MOTD] Failed to save config: {}", e.getMessage());
        }
    }

    /**
     * Checks if the MOTD manager has been loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Converts color codes to Minecraft's section sign format.
     * Supports both &X and §X formats.
     * Supports <br> for line breaks.
     * Supports all color codes: 0-9, a-f and formatting: k,l,m,n,o,r
     */
    public String convertColorCodes(String input) {
        if (input == null) return "";
        
        // Replace <br> with actual newline
        String result = input.replace("<br>", "\n");
        
        // Convert & codes to § codes
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            
            if (c == '&' && i + 1 < result.length()) {
                // Codes are lowercased, so "&A" becomes "§a". A trailing "&" and unknown pairs
                // such as "&z" are copied unchanged. Existing § codes pass through as they are.
                char next = Character.toLowerCase(result.charAt(i + 1));
                // Check for valid color/format codes
                if ((next >= '0' && next <= '9') || // 0-9
                    (next >= 'a' && next <= 'f') || // a-f
                    next == 'k' || next == 'l' ||   // k,l
                    next == 'm' || next == 'n' ||   // m,n
                    next == 'o' || next == 'r') {   // o,r
                    sb.append('§').append(next);
                    // The code character is consumed with its "&", so "&&a" becomes "&§a".
                    i++; // Skip the next char
                    continue;
                }
            }
            sb.append(c);
        }
        
        return sb.toString();
    }

    /**
     * Converts § codes to & codes for display purposes.
     */
    public String convertToAmpersand(String input) {
        if (input == null) return "";
        // This is not an exact inverse of convertColorCodes: lowercasing is kept, and every §
        // becomes &.
        return input.replace('§', '&').replace("\n", "<br>");
    }

    /**
     * Adds a new MOTD line.
     * @return the index of the new line
     */
    public int addMotd(String motd) {
        config.motdLines.add(motd);
        save();
        return config.motdLines.size() - 1;
    }

    /**
     * Removes a MOTD line by index.
     * @return true if removed successfully
     */
    public boolean removeMotd(int index) {
        if (index >= 0 && index < config.motdLines.size()) {
            // This call removes by position, and later lines shift down by one.
            config.motdLines.remove(index);
            // The active line keeps its place in the shortened list.
            if (index < config.activeIndex) config.activeIndex--;
            save();
            return true;
        }
        return false;
    }

    /**
     * Sets a MOTD line by index.
     * @return true if set successfully
     */
    public boolean setMotd(int index, String motd) {
        if (index >= 0 && index < config.motdLines.size()) {
            config.motdLines.set(index, motd);
            save();
            return true;
        }
        return false;
    }

    /**
     * Gets all MOTD lines.
     */
    public List<String> getMotdLines() {
        // A copy is returned, so callers cannot change the stored list.
        return new ArrayList<>(config.motdLines);
    }

    /**
     * Gets a MOTD line by index.
     */
    public String getMotd(int index) {
        if (index >= 0 && index < config.motdLines.size()) {
            return config.motdLines.get(index);
        }
        return null;
    }

    /**
     * Gets the currently active MOTD index.
     */
    public int getActiveIndex() {
        // The raw stored value may be out of range after removals or hand edits.
        return config.activeIndex;
    }

    /**
     * Sets which MOTD to use by index.
     * @return true if index is valid
     */
    public boolean setActiveIndex(int index) {
        if (index >= 0 && index < config.motdLines.size()) {
            config.activeIndex = index;
            save();
            return true;
        }
        return false;
    }

    /**
     * Gets the formatted active MOTD (with color codes converted).
     * @return the active MOTD or null if none set
     */
    public String getFormattedMotd() {
        if (config.motdLines.isEmpty()) {
            return null;
        }
        
        int index = config.activeIndex;
        if (index < 0 || index >= config.motdLines.size()) {
            // An invalid active index falls back to the first line instead of returning null.
            index = 0; // Default to first if invalid
        }
        
        return convertColorCodes(config.motdLines.get(index));
    }

    /**
     * Applies the active MOTD to the server.
     */
    public void applyToServer(MinecraftServer server) {
        String motd = getFormattedMotd();
        // Nothing is applied when there are no lines or no server.
        if (motd != null && server != null) {
            server.m_129989_(motd);
            BetterForgeChat.LOGGER.info("[MOTD] Applied MOTD to server");
        }
    }

    /**
     * Clears all MOTD lines.
     */
    public void clearAll() {
        config.motdLines.clear();
        // Reset so the next added line starts as index 0.
        config.activeIndex = 0;
        save();
    }

    /**
     * Gets the number of MOTD lines.
     */
    public int size() {
        return config.motdLines.size();
    }

    /**
     * Configuration class for JSON serialization.
     */
    public static class MotdConfig {
        /**
         * Field names are the JSON keys in motd.json. Renaming them changes the file format.
         */
        public List<String> motdLines = new ArrayList<>();
        public int activeIndex = 0;
    }
}
