/*
 * Keeps the chat-mode routing decisions for players. shouldConvertToCommand reports whether a
 * player's admin-chat or private-chat toggle is set while the matching config switch is on.
 * convertAndExecute rewrites the message as "ac <message>" or "msg <partner name> <message>" and
 * passes that text to m_230957_. Both check admin chat before private chat, so a player with both
 * toggles set goes to admin chat. A separate map of per-player prefixes is filled by
 * queueConversion, drained by getAndClearConversion and cleared for a player on logout.
 */
package com.selmefen.bfcrmod.events;

import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.chat.AdminChatHandler;
import com.selmefen.bfcrmod.commands.MsgCommands;
import com.selmefen.bfcrmod.config.ConfigHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Converts chat messages of players in admin/private chat mode into commands and executes them.
 */
@Mod.EventBusSubscriber
public class ChatPacketHandler {

    /**
     * Keyed by player UUID; ConcurrentHashMap rejects null keys and values, so queueConversion
     * with a null prefix throws NullPointerException.
     */
    private static final Map<UUID, String> pendingConversions = new ConcurrentHashMap<>();

    public static void queueConversion(UUID playerUUID, String commandPrefix) {
        // A second call for the same UUID replaces the earlier prefix.
        pendingConversions.put(playerUUID, commandPrefix);
    }

    public static String getAndClearConversion(UUID playerUUID) {
        // Returns null when nothing is queued; because the entry is removed, each queued prefix is
        // handed out at most once.
        return pendingConversions.remove(playerUUID);
    }

    public static boolean shouldConvertToCommand(ServerPlayer player, String message) {
        if (player == null) return false;

        UUID uuid = player.m_20148_();

        if (ConfigHandler.config.enableAdminChat.get() && AdminChatHandler.isAdminChatToggled(uuid)) {
            return true;
        }

        if (ConfigHandler.config.enableMessagingSystem.get() && MsgCommands.isPrivateChatToggled(uuid)) {
            return true;
        }

        return false;
    }

    public static boolean convertAndExecute(ServerPlayer player, String message) {
        if (player == null || player.m_20194_() == null) return false;

        UUID uuid = player.m_20148_();

        if (ConfigHandler.config.enableAdminChat.get() && AdminChatHandler.isAdminChatToggled(uuid)) {
            BetterForgeChat.LOGGER.info("[BFCRR] Converting chat to /ac command for {}", player.m_36316_().getName());
            player.m_20194_().m_129892_().m_230957_(
                player.m_20203_(),
                "ac " + message
            );
            return true;
        }

        if (ConfigHandler.config.enableMessagingSystem.get() && MsgCommands.isPrivateChatToggled(uuid)) {
            UUID partnerUUID = MsgCommands.getPrivateChatPartner(uuid);
            // If no partner is recorded, or the partner lookup gives null, the method returns
            // false and builds no msg text.
            if (partnerUUID != null) {
                ServerPlayer partner = player.m_20194_().m_6846_().m_11259_(partnerUUID);
                if (partner != null) {
                    BetterForgeChat.LOGGER.info("[BFCRR] Converting chat to /msg command for {}", player.m_36316_().getName());
                    player.m_20194_().m_129892_().m_230957_(
                        player.m_20203_(),
                        "msg " + partner.m_36316_().getName() + " " + message
                    );
                    return true;
                }
            }
        }

        return false;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            pendingConversions.remove(event.getEntity().m_20148_());
        }
    }
}
