/*
 * Keeps the set of players in admin-chat mode and registers /ac, which either toggles that mode or
 * sends one message to each online player who passes the m_6761_(2) check. Other code reads the
 * set through isAdminChatToggled to route a toggled player's chat lines. The logout hook calls
 * forceDisableAdminChat. Turning the mode on also turns private chat off.
 */
package com.selmefen.bfcrmod.chat;

import com.selmefen.bfcrmod.TextFormatter;
import com.selmefen.bfcrmod.commands.MsgCommands;
import com.selmefen.bfcrmod.compat.SDLinkCompat;
import com.selmefen.bfcrmod.config.ConfigHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * /ac: a chat channel among online ops. Alone it toggles admin-chat mode, in which the player's
 * chat lines go to /ac; with a message it sends that message.
 */
public class AdminChatHandler {
    /**
     * Holds the UUIDs of players with the mode on, and membership is the whole state. It lives
     * only in memory, so it starts empty on each server start.
     */
    private static final Set<UUID> adminChatToggled = ConcurrentHashMap.newKeySet();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate runs each time the command is used or suggested. Both forms are
        // hidden when the config switch is off or the source fails m_6761_(2), so a changed switch
        // applies without registering again.
        dispatcher.register(
            Commands.m_82127_("ac")
                .requires(src -> ConfigHandler.config.enableAdminChat.get() && src.m_6761_(2))
                .executes(AdminChatHandler::toggleAdminChat)
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                    .executes(AdminChatHandler::send))
        );
    }

    public static boolean isAdminChatToggled(UUID playerId) {
        return adminChatToggled.contains(playerId);
    }

    public static void forceDisableAdminChat(UUID playerId) {
        adminChatToggled.remove(playerId);
    }

    private static int toggleAdminChat(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        UUID playerId = player.m_20148_();
        // remove returns true only if the id was present, so this one call both detects the on
        // state and clears it.
        if (adminChatToggled.remove(playerId)) {
            player.m_213846_(TextFormatter.stringToFormattedText("&cAdmin chat disabled. &7You are now in public chat."));
            return 1;
        }
        // Admin chat and private chat exclude each other.
        if (MsgCommands.isPrivateChatToggled(playerId)) {
            MsgCommands.forceDisablePrivateChat(playerId);
            SDLinkCompat.unhidePlayer(playerId.toString());
            player.m_213846_(TextFormatter.stringToFormattedText("&7Private chat disabled."));
        }
        adminChatToggled.add(playerId);
        player.m_213846_(TextFormatter.stringToFormattedText("&aAdmin chat enabled. &7All your messages go to online ops only."));
        return 1;
    }

    private static int send(CommandContext<CommandSourceStack> ctx) {
        String message = StringArgumentType.getString(ctx, "message");
        // The typed message goes through TextFormatter along with the header, so & or § codes that
        // an op types in it are applied.
        MutableComponent line = TextFormatter.stringToFormattedText("&4[Admin] &c" + ctx.getSource().m_81368_() + "&7: &f" + message);
        for (ServerPlayer player : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
            // Receivers pass the same m_6761_(2) check that guards the command, so anyone who may
            // send also reads, including the sender when online.
            if (player.m_20203_().m_6761_(2)) {
                player.m_213846_(line);
            }
        }
        // Returns 1 even when no online player qualifies.
        return 1;
    }
}
