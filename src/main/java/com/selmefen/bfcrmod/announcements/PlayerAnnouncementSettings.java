package com.selmefen.bfcrmod.announcements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static state, so every caller shares one set of toggles.
 */
public class PlayerAnnouncementSettings {
    /**
     * Player name -> set of disabled announcement identifiers
     */
    private static final Map<String, Set<String>> disabledAnnouncements = new HashMap<>();

    public static boolean isEnabled(String playerName, String identifier) {
        Set<String> set = disabledAnnouncements.get(playerName);
        return set == null || !set.contains(identifier);
    }

    /**
     * Returns new state for the announcement after toggle: true = enabled, false = disabled
     */
    public static boolean toggle(String playerName, String identifier) {
        Set<String> set = disabledAnnouncements.computeIfAbsent(playerName, k -> new HashSet<>());
        // add returns false when the id was already disabled, so a second toggle re-enables it.
        if (!set.add(identifier)) {
            // already contained -> remove it to enable
            set.remove(identifier);
        }
        return isEnabled(playerName, identifier);
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<String, Set<String>> snapshot() {
        return disabledAnnouncements;
    }

    public static void load(Map<String, Set<String>> data) {
        // Replaces all entries; a null argument leaves the map empty.
        disabledAnnouncements.clear();
        if (data != null) disabledAnnouncements.putAll(data);
    }
}
