package com.selmefen.bfcrmod.commands;

import com.selmefen.bfcrmod.TextFormatter;
import com.selmefen.bfcrmod.chat.AdminChatHandler;
import com.selmefen.bfcrmod.compat.SDLinkCompat;
import com.selmefen.bfcrmod.config.ConfigHandler;
import com.selmefen.bfcrmod.config.PermissionsHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Private-message state lives in two static maps keyed by UUID. An entry stays until it is toggled
 * off, found offline, or cleared by handleLogout for either player.
 */
public class MsgCommands {

    // recipient -> last person who messaged them (for /r)
    private static final Map<UUID, UUID> lastReceivedFrom = new HashMap<>();
    
    // player UUID -> target UUID (toggled private chat mode)
    private static final Map<UUID, UUID> privateChatToggle = new HashMap<>();

    /**
     * Both removals run before any register call, so the trees below replace existing root nodes
     * of those names instead of merging into them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /msg, /m, /tell, /w, /pm <player> [message] with toggle support
        // Remove any existing commands first to avoid conflicts
        String[] msgAliases = {"msg", "m", "tell", "w", "pm"};
        
        // First, remove existing nodes (including Minecraft's built-in msg)
        removeNodes(dispatcher, msgAliases);
        // "r" is removed on its own because its tree differs from the msg aliases: its only
        // argument is the message.
        removeNodes(dispatcher, new String[]{"r"});
        
        // Register /msg and aliases
        for (String alias : msgAliases) {
            // Each alias gets its own full tree rather than a redirect. With no arguments it
            // disables private mode, with a player it toggles it, and with a player and text it
            // sends one message.
            dispatcher.register(
                Commands.m_82127_(alias)
                    .requires(MsgCommands::hasMsgPermission)
                    // /msg with no arguments = disable private chat
                    .executes(MsgCommands::disablePrivateChat)
                    .then(
                        Commands.m_82129_("target", EntityArgument.m_91466_())
                            // /msg <player> = toggle private chat mode with player
                            .executes(MsgCommands::togglePrivateChat)
                            // /msg <player> <message> = send a one-time message
                            .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(MsgCommands::send))
                    )
            );
        }

        // /r <message> with permission check
        dispatcher.register(
            Commands.m_82127_("r")
                .requires(MsgCommands::hasMsgPermission)
                .executes(MsgCommands::disablePrivateChat)
                .then(
                    Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(MsgCommands::reply)
                )
        );
    }
    
    /**
     * Remove existing command nodes by name.
     */
    private static void removeNodes(CommandDispatcher<CommandSourceStack> dispatcher, String[] names) {
        for (String name : names) {
            // Matching ignores case, so a node named "MSG" is dropped along with "msg".
            dispatcher.getRoot().getChildren().removeIf(node -> 
                node.getName().equalsIgnoreCase(name)
            );
        }
    }
    
    /**
     * Check if the player has permission to use msg commands.
     */
    private static boolean hasMsgPermission(CommandSourceStack src) {
        // With the messaging system switched off nobody may use them. Otherwise a source that lands
        // in the catch is always allowed, and every other source needs msgCommand.
        if (!ConfigHandler.config.enableMessagingSystem.get()) {
            return false;
        }
        try {
            ServerPlayer player = src.m_81375_();
            return PermissionsHandler.playerHasPermission(player.m_20148_(), PermissionsHandler.msgCommand);
        } catch (CommandSyntaxException e) {
            // Console/command block - always allow
            return true;
        }
    }

    // /msg <player> - toggle private chat mode with the player
    private static int togglePrivateChat(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sender = ctx.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
        UUID senderId = sender.m_20148_();
        UUID targetId = target.m_20148_();

        // Self-targeting returns 0 without touching either map, admin chat or SDLinkCompat.
        if (senderId.equals(targetId)) {
            sender.m_213846_(TextFormatter.stringToFormattedText("&cYou cannot start a private chat with yourself."));
            return 0;
        }

        // Disable admin chat if active - they're mutually exclusive
        if (AdminChatHandler.isAdminChatToggled(senderId)) {
            // This runs before either branch below, so after this command admin chat is always
            // off, even when private mode is being turned off.
            AdminChatHandler.forceDisableAdminChat(senderId);
            sender.m_213846_(TextFormatter.stringToFormattedText("&7Admin chat disabled."));
        }

        // Check current state
        UUID currentTarget = privateChatToggle.get(senderId);
        
        // Naming the current partner again turns the mode off. Naming anyone else switches
        // partners in one step, and the hide call then skips a player already hidden.
        if (currentTarget != null && currentTarget.equals(targetId)) {
            // Already talking to this person - toggle off
            privateChatToggle.remove(senderId);
            sender.m_213846_(TextFormatter.stringToFormattedText("&cPrivate chat with &e" + target.m_36316_().getName() + " &cdisabled."));
            
            // Unhide from Discord if SDLink is present
            SDLinkCompat.unhidePlayer(senderId.toString());
        } else {
            // Enter private chat mode with this player
            privateChatToggle.put(senderId, targetId);
            sender.m_213846_(TextFormatter.stringToFormattedText("&aPrivate chat with &e" + target.m_36316_().getName() + " &aenabled. &7All your messages will be sent only to them."));
            sender.m_213846_(TextFormatter.stringToFormattedText("&7Use &e/msg &7or &e/r &7with no text to disable."));
            
            // Hide from Discord if SDLink is present
            SDLinkCompat.hidePlayer(senderId.toString(), sender.m_36316_().getName());
        }
        return 1;
    }

    // /msg or /r with no message - disable private chat mode
    private static int disablePrivateChat(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sender = ctx.getSource().m_81375_();
        
        // remove returns the previous partner, so this one call both clears the mode and tells
        // whether there was one. Unhide runs only in that case.
        UUID removed = privateChatToggle.remove(sender.m_20148_());
        if (removed != null) {
            sender.m_213846_(TextFormatter.stringToFormattedText("&cPrivate chat disabled. &7You are now in public chat."));
            
            // Unhide from Discord if SDLink is present
            SDLinkCompat.unhidePlayer(sender.m_20148_().toString());
        } else {
            sender.m_213846_(TextFormatter.stringToFormattedText("&7You are not in a private chat."));
        }
        // Returns 1 even when no mode was active, unlike the self-target checks, which return 0.
        return 1;
    }

    private static int send(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sender = ctx.getSource().m_81375_();
        ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
        UUID senderId = sender.m_20148_();
        UUID targetId = target.m_20148_();

        if (senderId.equals(targetId)) {
            sender.m_213846_(TextFormatter.stringToFormattedText("&cYou cannot message yourself."));
            return 0;
        }

        // The greedy argument holds the rest of the input, spaces included.
        String message = StringArgumentType.getString(ctx, "message");
        deliver(sender, target, message);
        return 1;
    }

    private static int reply(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sender = ctx.getSource().m_81375_();
        // Every path that sends a private message goes through deliver, so this holds whoever last
        // messaged this player by /msg, /r or private-mode chat.
        UUID replyTo = lastReceivedFrom.get(sender.m_20148_());
        
        if (replyTo == null) {
            sender.m_213846_(TextFormatter.stringToFormattedText(
                ConfigHandler.config.noReplyTargetMsg.get()));
            return 0;
        }

        // Find the player if online
        ServerPlayer target = ctx.getSource().m_81377_().m_6846_().m_11259_(replyTo);
        // A stale reply target is dropped, so the next /r reports no target instead of offline.
        if (target == null) {
            sender.m_213846_(TextFormatter.stringToFormattedText(
                ConfigHandler.config.playerOfflineMsg.get()));
            lastReceivedFrom.remove(sender.m_20148_());
            return 0;
        }

        String message = StringArgumentType.getString(ctx, "message");
        deliver(sender, target, message);
        return 1;
    }

    /**
     * Shared by /msg, /r and private-mode chat. It sends the formatted text to the target, echoes
     * it to the sender, then records the target's reply link to the sender.
     */
    private static void deliver(ServerPlayer sender, ServerPlayer target, String message) {
        String senderName = sender.m_36316_().getName();
        String targetName = target.m_36316_().getName();

        // --- Message sent to recipient ---
        String receivedFormat = ConfigHandler.config.msgReceivedFormat.get()
            .replace("$sender", senderName)
            .replace("$receiver", targetName)
            .replace("$message", message);
        // $message is replaced last, so a message containing "$sender" keeps that text literally.
        MutableComponent toReceiver = TextFormatter.stringToFormattedText(receivedFormat, true, true, target.m_20148_());

        // Make the message clickable to reply to the sender
        String hoverToReply = ConfigHandler.config.clickToMessageHover.get().replace("$player", senderName);
        // The click only suggests "/msg <sender> " in the chat box, with a trailing space so the
        // player can type the text straight away. Nothing is sent until they confirm.
        toReceiver = toReceiver.m_130938_(s -> s
            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + senderName + " "))
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText(hoverToReply)))
        );
        target.m_213846_(toReceiver);

        // Play sound if enabled
        if (ConfigHandler.config.enableMsgSound.get()) {
            // Only the recipient hears the sound; the sender's echo is silent.
            target.m_6330_(SoundEvents.f_11752_, SoundSource.PLAYERS, 1f, 1f);
        }

        // --- Message echoed to sender ---
        String sentFormat = ConfigHandler.config.msgSentFormat.get()
            .replace("$sender", senderName)
            .replace("$receiver", targetName)
            .replace("$message", message);
        // Each copy is formatted with its own viewer's UUID: the target's above, the sender's
        // here.
        MutableComponent toSender = TextFormatter.stringToFormattedText(sentFormat, true, true, sender.m_20148_());

        // Make the echo clickable to send the receiver another message
        String hoverToSend = ConfigHandler.config.clickToMessageHover.get().replace("$player", targetName);
        toSender = toSender.m_130938_(s -> s
            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + targetName + " "))
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText(hoverToSend)))
        );
        sender.m_213846_(toSender);

        // Update the reply tracking so the recipient can /r the sender
        lastReceivedFrom.put(target.m_20148_(), sender.m_20148_());
    }
    
    /**
     * Check if a player has private chat mode toggled on.
     */
    public static boolean isPrivateChatToggled(UUID playerId) {
        // The partner may already be offline; that is only checked when the next chat message is
        // handled.
        return privateChatToggle.containsKey(playerId);
    }
    
    /**
     * Force disable private chat mode for a player.
     * Used when admin chat is toggled on (they're mutually exclusive).
     */
    public static void forceDisablePrivateChat(UUID playerId) {
        // Only the map entry is cleared; no SDLinkCompat call is made here.
        privateChatToggle.remove(playerId);
    }
    
    /**
     * Get the target player for a player's private chat session.
     */
    public static UUID getPrivateChatPartner(UUID playerId) {
        // Null when private mode is off.
        return privateChatToggle.get(playerId);
    }
    
    /**
     * Handle a chat message when the player is in private chat mode.
     * Returns true if the message was sent privately, false if it should go to public chat.
     */
    public static boolean handlePrivateChatMessage(ServerPlayer player, String message) {
        UUID playerId = player.m_20148_();
        UUID targetId = privateChatToggle.get(playerId);
        
        if (targetId == null) {
            return false; // Not in private chat mode
        }
        
        // Find the target player
        ServerPlayer target = player.m_20194_().m_6846_().m_11259_(targetId);
        
        // An offline partner ends the mode and unhides the player. Returning false sends this same
        // message to public chat instead of dropping it.
        if (target == null) {
            // Target went offline
            privateChatToggle.remove(playerId);
            SDLinkCompat.unhidePlayer(playerId.toString());
            player.m_213846_(TextFormatter.stringToFormattedText(
                ConfigHandler.config.playerOfflineMsg.get() + " &7Private chat disabled."));
            return false;
        }
        
        // Send the message privately
        deliver(player, target, message);
        return true;
    }

    // Called when player disconnects - clean up state
    public static void handleLogout(UUID playerId) {
        // Read before the removals below, which would otherwise make it always false.
        boolean wasInPrivateChat = privateChatToggle.containsKey(playerId);
        
        lastReceivedFrom.remove(playerId);
        privateChatToggle.remove(playerId);
        // Also remove any mappings where this player is the reply target
        lastReceivedFrom.entrySet().removeIf(e -> e.getValue().equals(playerId));
        // Players chatting privately with this player go back to public chat and Discord
        privateChatToggle.entrySet().removeIf(e -> {
            // Players whose partner is logging out are unhidden and removed in a single removeIf
            // pass.
            if (!e.getValue().equals(playerId)) return false;
            SDLinkCompat.unhidePlayer(e.getKey().toString());
            return true;
        });
        
        // Clean up Discord hiding if they were in private chat
        if (wasInPrivateChat) {
            // The forced variant unhides only a player this mod hid, and swallows any error.
            SDLinkCompat.forceUnhidePlayer(playerId.toString());
        }
    }
}
