package com.selmefen.bfcrmod.chat;

import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.config.ConfigHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;

/**
 * Manages chat message tracking, caching, and persistent logging for reply
 * functionality
 */
public class ChatMessageManager {
    /**
     * TIME_FORMAT stamps each log line. INSTANCE_FORMAT names the log file to the second, so two
     * starts within the same second share one file and the second start appends to it.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat INSTANCE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    /**
     * Incremented before use, so the first id is 1, matching the /ans minimum. Ids restart at 1 on
     * every server start, while each start gets a new log file.
     */
    private static final AtomicLong messageIdCounter = new AtomicLong(0);
    private static final Map<Long, ChatMessage> recentMessages = new ConcurrentHashMap<>();
    private static final int MAX_CACHED_MESSAGES = 1000;

    // Track the most recent chat message ID for each player
    private static final Map<UUID, Long> lastMessageByPlayer = new ConcurrentHashMap<>();

    private static Path chatLogDir;
    private static Path instanceLogFile;
    private static String instanceId;

    /**
     * Initialize the chat message manager with a dedicated log directory
     * Creates a new log file for this server instance
     */
    public static void init(MinecraftServer server) {
        Path serverDir = server.m_6237_().toPath();
        chatLogDir = serverDir.resolve("logs").resolve("chat");

        try {
            Files.createDirectories(chatLogDir);
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to create chat log directory", e);
        }

        // Create a unique log file for this server instance
        instanceId = INSTANCE_FORMAT.format(new Date());
        // The file is only resolved here. Writes create it on first use with CREATE and APPEND.
        instanceLogFile = chatLogDir.resolve("chat_" + instanceId + ".log");

        BetterForgeChat.LOGGER.info("[ChatManager] Initialized, logging to: {}", instanceLogFile);
    }

    /**
     * Record a chat message and return its unique ID
     */
    public static long recordMessage(UUID senderId, String senderName, String formattedName,
            String message) {
        // Ids only grow, so sorting them by value orders messages oldest first, which
        // cleanupOldMessages relies on.
        long id = messageIdCounter.incrementAndGet();
        ChatMessage chatMessage = new ChatMessage(
                id, senderId, senderName, formattedName, message, System.currentTimeMillis());

        // Store message in cache
        recentMessages.put(id, chatMessage);
        // Replaces the sender's previous entry. All system messages share one UUID and so share
        // one entry.
        lastMessageByPlayer.put(senderId, id);

        // Cleanup old messages if needed
        if (recentMessages.size() > MAX_CACHED_MESSAGES) {
            // This runs only once the cache passes 1000, so it usually fires on message 1001.
            cleanupOldMessages();
        }

        // Log to persistent file
        logMessageToFile(chatMessage);

        return id;
    }

    /**
     * Get a chat message by ID
     */
    public static ChatMessage getMessage(long messageId) {
        return recentMessages.get(messageId);
    }

    /**
     * Record a system message for reply functionality
     *
     * @param sourceName The source name shown for the system message
     * @param message    The formatted message text
     * @return The unique message ID
     */
    public static long recordSystemMessage(String sourceName, String message) {
        // Use a known UUID for system messages
        UUID systemUUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
        return recordMessage(systemUUID, "System", sourceName, message);
    }

    /**
     * Check if a chat message is from the system
     */
    public static boolean isSystemMessage(ChatMessage message) {
        // Must use the same UUID as recordSystemMessage, or system messages would not be
        // recognised.
        return message != null && message.senderId().equals(
                UUID.fromString("00000000-0000-0000-0000-000000000000"));
    }

    /**
     * Get the last sent message from a specific player
     */
    public static ChatMessage getLastMessageByPlayer(UUID playerId) {
        Long messageId = lastMessageByPlayer.get(playerId);
        if (messageId == null)
            return null;
        // The id may already have been evicted from the cache, in which case this returns null
        // even though an id is stored.
        return recentMessages.get(messageId);
    }

    /**
     * Remove old messages to prevent memory issues
     * Removes oldest messages when cache exceeds threshold
     */
    private static void cleanupOldMessages() {
        if (recentMessages.size() <= MAX_CACHED_MESSAGES) {
            return;
        }

        // Get all message IDs sorted by creation time
        List<Long> allIds = new ArrayList<>(recentMessages.keySet());
        allIds.sort(Long::compare);

        // Remove the oldest messages (allow buffer of 100)
        int toRemove = recentMessages.size() - MAX_CACHED_MESSAGES + 100;
        for (int i = 0; i < toRemove && i < allIds.size(); i++) {
            recentMessages.remove(allIds.get(i));
        }
    }

    /**
     * Log message to persistent file
     */
    private static void logMessageToFile(ChatMessage msg) {
        // Before init runs, messages are still cached and returned but not written to disk.
        if (instanceLogFile == null)
            return;

        try {
            String timestamp = TIME_FORMAT.format(new Date(msg.timestamp()));
            // Produces a line like "[12:34:56] [ID:42] name: text".
            String logLine = String.format("[%s] [ID:%d] %s: %s%n",
                    timestamp,
                    msg.id(),
                    msg.formattedName(),
                    msg.message());

            // A failed write is only logged. The message stays cached and its id is still
            // returned.
            Files.writeString(instanceLogFile, logLine,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            BetterForgeChat.LOGGER.error("Failed to write chat log", e);
        }
    }

    /**
     * Handle player logout - cleanup player-specific data
     */
    public static void handleLogout(UUID playerId) {
        // Clean up lastMessageByPlayer entry when player logs out
        lastMessageByPlayer.remove(playerId);
    }

    /**
     * Get a formatted summary of a message for display in reply commands
     * Removes color codes and reply prefixes, and truncates based on config
     */
    public static String getMessageSummary(String message) {
        if (message == null)
            return "";

        // Remove reply prefix if present
        String cleanMessage = message;
        // Example: "[Reply to Bob] hi there" becomes "hi there", so replies to replies summarise
        // only the typed text.
        if (cleanMessage.startsWith("[Reply to ")) {
            int endBracket = cleanMessage.indexOf(']');
            // Needs at least one character after the bracket. A bare "[Reply to Bob]" is kept
            // unchanged.
            if (endBracket > 0 && endBracket < cleanMessage.length() - 1) {
                cleanMessage = cleanMessage.substring(endBracket + 1).trim();
            }
        }

        // Remove color codes (both formatting types)
        cleanMessage = cleanMessage.replaceAll("&[0-9a-fk-or]", "")
                .replaceAll("§[0-9a-fk-or]", "");

        // Truncate based on config
        int limit = ConfigHandler.config.replySummaryLength.get();
        // A limit of 0 or less turns truncation off. The cut counts characters after the colour
        // codes are stripped.
        if (limit > 0 && cleanMessage.length() > limit) {
            return cleanMessage.substring(0, limit);
        }

        return cleanMessage;
    }

    /**
     * Record representing a single chat message
     */
    public record ChatMessage(
            long id,
            UUID senderId,
            String senderName,
            String formattedName,
            String message,
            long timestamp) {
    }
}
