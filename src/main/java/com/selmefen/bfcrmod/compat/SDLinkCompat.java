package com.selmefen.bfcrmod.compat;

import com.selmefen.bfcrmod.BetterForgeChat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Compatibility layer for SDLink mod.
 * Uses reflection to avoid hard dependency.
 * Handles /msg private chat hiding from Discord.
 */
public class SDLinkCompat {
    
    /**
     * Set only by the static block. When it is false, hide, unhide and isPlayerHidden return at
     * once without reflection.
     */
    private static boolean sdlinkPresent = false;
    private static Class<?> hiddenPlayersManagerClass = null;
    private static Object hiddenPlayersInstance = null;
    
    // Track players WE hid
    private static final Set<String> playersWeHidden = new HashSet<>();
    
    static {
        // Any failure, such as a missing class, a missing INSTANCE field or denied access, leaves
        // sdlinkPresent false and hiding simply does nothing.
        try {
            // Try to find SDLink's HiddenPlayersManager class
            hiddenPlayersManagerClass = Class.forName("com.hypherionmc.sdlink.core.managers.HiddenPlayersManager");
            
            // Get the INSTANCE field
            Field instanceField = hiddenPlayersManagerClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            // INSTANCE is read as a static field, hence the null receiver.
            hiddenPlayersInstance = instanceField.get(null);
            
            sdlinkPresent = true;
            BetterForgeChat.LOGGER.info("[BFCRR] SDLink detected - Discord relay hiding will be used for private chats");
        } catch (Exception e) {
            sdlinkPresent = false;
            BetterForgeChat.LOGGER.debug("[BFCRR] SDLink not detected or incompatible version");
        }
    }
    
    /**
     * Check if SDLink is present and available.
     */
    public static boolean isSDLinkPresent() {
        return sdlinkPresent;
    }
    
    /**
     * Check if a player was hidden by this mod.
     */
    public static boolean isHiddenByUs(String playerUUID) {
        return playersWeHidden.contains(playerUUID);
    }
    
    /**
     * Hide a player from Discord (for /msg private chats).
     */
    public static void hidePlayer(String playerUUID, String playerName) {
        if (!sdlinkPresent) return;
        
        // Don't double-hide players we already hid
        if (playersWeHidden.contains(playerUUID)) {
            BetterForgeChat.LOGGER.debug("[BFCRR] Player {} already hidden by us, skipping", playerName);
            return;
        }
        // A player SDLink already hides was hidden by someone else, so the hide stays theirs.
        if (isPlayerHidden(playerUUID)) return;
        
        try {
            // Call hidePlayer(playerUUID, playerName, hiddenBy)
            Method hideMethod = hiddenPlayersManagerClass.getDeclaredMethod(
                "hidePlayer", 
                String.class,
                String.class,
                String.class
            );
            
            // The third argument is the hiddenBy tag that marks the hide as coming from private
            // chat.
            hideMethod.invoke(hiddenPlayersInstance, playerUUID, playerName, "bfcrr_private_chat");
            
            // Recorded only after invoke returns normally, so a failed hide is logged and not
            // remembered.
            playersWeHidden.add(playerUUID);
            BetterForgeChat.LOGGER.debug("[BFCRR] Hid player {} from Discord (UUID: {})", playerName, playerUUID);
        } catch (Exception e) {
            BetterForgeChat.LOGGER.error("[BFCRR] Failed to hide player from Discord: {}", e.getMessage());
        }
    }
    
    /**
     * Unhide a player from Discord (when private chat ends).
     */
    public static void unhidePlayer(String playerUUID) {
        if (!sdlinkPresent) return;
        
        // Only unhide players we hid
        if (!playersWeHidden.contains(playerUUID)) {
            BetterForgeChat.LOGGER.debug("[BFCRR] Player {} not hidden by us, skipping unhide", playerUUID);
            return;
        }
        
        try {
            // Call unhidePlayer(playerUUID)
            Method unhideMethod = hiddenPlayersManagerClass.getDeclaredMethod(
                "unhidePlayer", 
                String.class   // playerUUID
            );
            
            unhideMethod.invoke(hiddenPlayersInstance, playerUUID);
            
            // Removed only after a successful invoke, so a failed unhide keeps the record and a
            // later call can retry.
            playersWeHidden.remove(playerUUID);
            BetterForgeChat.LOGGER.debug("[BFCRR] Unhid player from Discord (UUID: {})", playerUUID);
        } catch (Exception e) {
            BetterForgeChat.LOGGER.error("[BFCRR] Failed to unhide player from Discord: {}", e.getMessage());
        }
    }
    
    /**
     * Force unhide a player (called on logout).
     */
    public static void forceUnhidePlayer(String playerUUID) {
        if (!sdlinkPresent || !playersWeHidden.contains(playerUUID)) return;
        
        try {
            // Unlike unhidePlayer, any reflection error is swallowed.
            Method unhideMethod = hiddenPlayersManagerClass.getDeclaredMethod(
                "unhidePlayer", 
                String.class
            );
            unhideMethod.invoke(hiddenPlayersInstance, playerUUID);
            playersWeHidden.remove(playerUUID);
            BetterForgeChat.LOGGER.debug("[BFCRR] Force unhid player from Discord (UUID: {})", playerUUID);
        } catch (Exception e) {
            // Silently ignore - player may not have been hidden
        }
    }
    
    /**
     * Check if a player is hidden.
     */
    public static boolean isPlayerHidden(String playerUUID) {
        if (!sdlinkPresent) return false;
        
        try {
            Method isHiddenMethod = hiddenPlayersManagerClass.getDeclaredMethod(
                "isPlayerHidden", 
                String.class
            );
            // Reports SDLink's own state whoever hid the player. A null result fails the unboxing
            // and, like any reflection error, yields false.
            return (Boolean) isHiddenMethod.invoke(hiddenPlayersInstance, playerUUID);
        } catch (Exception e) {
            return false;
        }
    }
}
