/*
 * Holds the word filters in memory, keyed by id, and rewrites chat text with them. load binds the
 * FilterDataStore to the server and replaces the map with the file contents. addFilter and a
 * successful removeFilter write the whole map back right away. Calling save or addFilter before
 * load persists nothing, because the store has no path yet.
 */
package com.selmefen.bfcrmod.filter;

import com.selmefen.bfcrmod.BetterForgeChat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;

/**
 * Manages word filters stored in config.
 */
public class FilterManager {

    private final Map<String, FilterDataStore.FilterRecord> filters = new HashMap<>();
    private final FilterDataStore store = new FilterDataStore();

    public void load(MinecraftServer server) {
        store.init(server);
        filters.clear();
        filters.putAll(store.loadFilters());
        BetterForgeChat.LOGGER.info("Loaded {} word filters", filters.size());
    }

    public void save() {
        store.saveFilters(filters);
    }

    /**
     * Add a new word filter.
     */
    public void addFilter(String id, String wordToFilter, String replacement, boolean caseSensitive) {
        // An existing id is overwritten rather than rejected.
        filters.put(id, new FilterDataStore.FilterRecord(wordToFilter, replacement, caseSensitive));
        save();
    }

    public boolean removeFilter(String id) {
        boolean removed = filters.remove(id) != null;
        if (removed) save();
        return removed;
    }

    public Map<String, FilterDataStore.FilterRecord> list() {
        // Returns the live map itself, so changes made through it are not written to disk until
        // save() runs.
        return filters;
    }

    /**
     * Applies all filters to the message.
     * @param message Original chat message
     * @return Filtered message
     */
    public String applyFilters(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        String result = message;
        // Apply each filter to the current result
        for (FilterDataStore.FilterRecord filter : filters.values()) {
            if (filter.caseSensitive()) {
                result = result.replace(filter.wordToFilter(), filter.replacement());
            } else {
                // Case-insensitive replacement
                Pattern pattern = Pattern.compile(Pattern.quote(filter.wordToFilter()), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(result);
                result = matcher.replaceAll(Matcher.quoteReplacement(filter.replacement()));
            }
        }
        
        return result;
    }
}
