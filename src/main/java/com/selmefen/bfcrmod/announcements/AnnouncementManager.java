/*
 * Holds the announcement set and per-player preferences loaded from AnnouncementDataStore, and
 * fires each announcement on a wall-clock schedule. load must run before tick: it fills the maps
 * and computes a next-run time per id, which tick compares with System.currentTimeMillis and
 * advances by the interval after each run. An announcement either passes its command string to
 * runCommand or sends formatted text lines to every player or to one named player, skipping
 * players who toggled it off. Each add, remove and toggle writes both files back through save.
 */
package com.selmefen.bfcrmod.announcements;

import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.TextFormatter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Periodic broadcaster for announcements with per-player toggles.
 * Uses the server system clock for scheduling.
 */
public class AnnouncementManager {

    /**
     * HashMap iteration order is unspecified, so announcements due in the same pass fire in no
     * fixed order.
     */
    private final Map<String, AnnouncementDataStore.AnnouncementRecord> announcements = new HashMap<>();
    private final AnnouncementDataStore store = new AnnouncementDataStore();
    /**
     * Not final, because load replaces the whole map with the one read from disk.
     */
    private Map<String, Map<String, Boolean>> playerPrefs = new HashMap<>();

    // Track next run times using server system clock instead of tick counter
    private final Map<String, Long> nextRunTimes = new HashMap<>();

    public void load(MinecraftServer server) {
        store.init(server);
        announcements.clear();
        // Clearing both maps drops schedules for ids that are no longer in the file.
        nextRunTimes.clear();
        
        announcements.putAll(store.loadAnnouncements());
        // A JSON null entry holds no announcement.
        announcements.values().removeIf(java.util.Objects::isNull);
        playerPrefs = store.loadPrefs();
        
        // Calculate next run time for each announcement based on system time
        long nowMs = System.currentTimeMillis();
        for (Map.Entry<String, AnnouncementDataStore.AnnouncementRecord> entry : announcements.entrySet()) {
            String id = entry.getKey();
            AnnouncementDataStore.AnnouncementRecord rec = entry.getValue();
            
            // Calculate when this announcement should next run based on its interval
            long intervalMs = rec.intervalMs();
            
            // Calculate the next interval boundary aligned to epoch
            long timeSinceEpochMod = nowMs % intervalMs;
            // With intervalMs 60000 and nowMs 125000 the remainder is 5000, so nextRun is 180000,
            // the next multiple of the interval; each load therefore puts equal intervals on the
            // same boundaries.
            long nextRun = nowMs + (intervalMs - timeSinceEpochMod);
            
            // Add small offset based on ID hash to stagger announcements with same interval
            int idOffset = Math.abs(id.hashCode() % 10000);
            // Taking the remainder before Math.abs keeps the offset between 0 and 9999 ms, even
            // for negative hash codes.
            nextRun += idOffset;
            
            nextRunTimes.put(id, nextRun);
        }
        
        BetterForgeChat.LOGGER.info("[Announcements] Loaded {} announcements using server clock scheduling", announcements.size());
    }

    public void save() {
        store.saveAnnouncements(announcements);
        store.savePrefs(playerPrefs);
    }

    public void runCommand(MinecraftServer server, String command) {
        server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    /**
     * Runs every announcement whose scheduled time has passed.
     */
    public void tick(MinecraftServer server) {
        // A single timestamp serves the whole pass, so every announcement is compared against the
        // same moment.
        long nowMs = System.currentTimeMillis();
        
        for (Map.Entry<String, AnnouncementDataStore.AnnouncementRecord> entry : announcements.entrySet()) {
            AnnouncementDataStore.AnnouncementRecord rec = entry.getValue();
            String id = entry.getKey();
            // A null record is skipped; load already drops JSON null entries.
            if (rec == null) continue;
            
            Long next = nextRunTimes.get(id);
            if (next == null) {
                // Shouldn't happen, but initialize if missing
                nextRunTimes.put(id, nowMs + rec.intervalMs());
                // A missing entry gets a first run one full interval from now and is skipped in
                // this pass.
                continue;
            }
            
            // Check if it's time to run this announcement
            if (nowMs >= next) {
                // The next time is stepped from the scheduled time rather than from nowMs, which
                // keeps the alignment; if the server fell behind by several intervals, each later
                // pass runs it again until next is past nowMs.
                execute(server, id, rec);
                // Schedule next run
                nextRunTimes.put(id, next + rec.intervalMs());
            }
        }
    }

    private void execute(MinecraftServer server, String id, AnnouncementDataStore.AnnouncementRecord rec) {
        // Any type other than "command" or "text" does nothing.
        if (rec.type().equals("command")) {
            runCommand(server, rec.command());
        } else if (rec.type().equals("text")) {
            broadcastText(server, id, rec);
        }
    }

    private void broadcastText(MinecraftServer server, String id, AnnouncementDataStore.AnnouncementRecord rec) {
        String msg = rec.message();
        String target = rec.target();
        // A target that is null, empty or "@a" in any letter case goes to every player.
        boolean broadcastAll = target == null || target.isEmpty() || target.equalsIgnoreCase("@a");
        // The split ignores case, so "Hello<BR> world" gives "Hello" and " world", trimmed to
        // "world"; each line is sent as a separate message.
        String[] lines = msg.split("(?i)<br>");
        if (broadcastAll) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // When toggleable is false, player preferences are not checked.
                if (rec.toggleable() && isDisabled(player, id)) continue;
                for (String line : lines) {
                    player.m_213846_(TextFormatter.stringToFormattedText(line.trim(), true, true, player.m_20148_()));
                }
            }
        } else {
            ServerPlayer player = server.m_6846_().m_11255_(target);
            // If the named player lookup returns null the message is dropped for this run and not
            // retried.
            if (player != null && (!rec.toggleable() || !isDisabled(player, id))) {
                for (String line : lines) {
                    player.m_213846_(TextFormatter.stringToFormattedText(line.trim(), true, true, player.m_20148_()));
                }
            }
        }
    }

    private boolean isDisabled(ServerPlayer player, String id) {
        // Preferences are keyed by this name, the same key toggle stores under its playerName
        // argument.
        return isDisabled(player.m_36316_().getName(), id);
    }
    
    public boolean isDisabled(String playerName, String id) {
        Map<String, Boolean> prefs = playerPrefs.get(playerName);
        if (prefs == null) return false;
        Boolean val = prefs.get(id);
        // Only a stored true disables; a missing player, a missing id or false all count as
        // enabled.
        return val != null && val;
    }

    public void addText(String id, long intervalMs, boolean toggleable, String message, String target) {
        announcements.put(id, new AnnouncementDataStore.AnnouncementRecord("text", intervalMs, message, target, null, toggleable));
        // A new or replaced id starts one interval from now, not on the aligned boundary load
        // uses, and replacing an id discards its old timing.
        nextRunTimes.put(id, System.currentTimeMillis() + intervalMs);
        save();
    }

    public void addCommand(String id, long intervalMs, String command) {
        // Command announcements are stored as not toggleable, so player preferences never suppress
        // them.
        announcements.put(id, new AnnouncementDataStore.AnnouncementRecord("command", intervalMs, null, null, command, false));
        nextRunTimes.put(id, System.currentTimeMillis() + intervalMs);
        save();
    }

    public boolean remove(String id) {
        boolean removed = announcements.remove(id) != null;
        nextRunTimes.remove(id);
        // Both files are written even when the id was not present.
        save();
        return removed;
    }

    public Map<String, AnnouncementDataStore.AnnouncementRecord> list() {
        // Returns the live map, so callers see later changes made by this manager.
        return announcements;
    }

    public void toggle(String playerName, String identifier) {
        Map<String, Boolean> prefs = playerPrefs.computeIfAbsent(playerName, k -> new HashMap<>());
        // With the default false, the first toggle stores true (disabled) and the second stores
        // false again.
        prefs.put(identifier, !prefs.getOrDefault(identifier, false));
        save();
    }

    public void executeNow(MinecraftServer server, String id) {
        AnnouncementDataStore.AnnouncementRecord rec = announcements.get(id);
        if (rec != null) {
            // Running now leaves nextRunTimes untouched, so the regular schedule continues
            // unchanged.
            execute(server, id, rec);
        }
    }
}
