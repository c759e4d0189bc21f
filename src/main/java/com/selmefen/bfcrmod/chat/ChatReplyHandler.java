/*
 * Implements the /ans reply command on top of ChatMessageManager's cache. replyToMessage looks up
 * a cached message by ID, records the reply as a new message whose text carries a "[Reply to
 * <sender>]" prefix, then sends a configurable header plus the reply text to every online player.
 * The reply component comes from createClickableChatMessage, which ties it to the new message's
 * ID, so clicking any reply starts a reply to that reply.
 */
package com.selmefen.bfcrmod.chat;

import com.selmefen.bfcrmod.TextFormatter;
import com.selmefen.bfcrmod.config.ConfigHandler;
import com.selmefen.bfcrmod.utils.BetterForgeChatUtilities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Handles the /ans command with optional color formatting and parameterized
 * message
 */
public class ChatReplyHandler {

    /**
     * Register the /ans command
     * 
     * Usage:
     * - /ans <id> <message> - Send a message (with optional &color codes)
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The ID argument accepts only values of 1 or more, matching the manager's counter, which
        // starts at 1. The greedy string takes the rest of the input, spaces included, and the
        // command runs only when both arguments are given.
        dispatcher.register(
                Commands.m_82127_("ans")
                        .then(Commands.m_82129_("messageId", LongArgumentType.longArg(1))
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                        .executes(ChatReplyHandler::replyToMessage))));
    }

    /**
     * Reply to a specific message by its ID with optional color formatting
     */
    private static int replyToMessage(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer replier = context.getSource().m_81375_();
        long messageId = LongArgumentType.getLong(context, "messageId");
        String message = StringArgumentType.getString(context, "message");

        // Look up the original message
        ChatMessageManager.ChatMessage originalMessage = ChatMessageManager.getMessage(messageId);
        // A null result covers IDs never issued and IDs evicted from the cache, which trims its
        // oldest entries once it holds more than 1000. Returning 0 reports failure, and the
        // not-found text goes only to the replier.
        if (originalMessage == null) {
            MutableComponent content = TextFormatter.stringToFormattedText(ConfigHandler.config.messageNotFoundMsg.get());

            replier.m_213846_(content);
            return 0;
        }

        // Get the original sender's formatted name
        String originalSenderFormattedName = originalMessage.formattedName();
        // The summary drops the "[Reply to X]" prefix added below, strips colour codes and
        // truncates to the configured length. For example, with a limit of 5, a stored "[Reply to
        // Bob] &ahello there" becomes "hello".
        String originalMessageSummary = ChatMessageManager.getMessageSummary(originalMessage.message());
        String replierName = replier.m_36316_().getName();
        String replierFormattedName = BetterForgeChatUtilities.getRawPreferredPlayerName(replier.m_36316_());

        // Record the reply message
        long newMessageId = ChatMessageManager.recordMessage(
                replier.m_20148_(),
                replierName,
                replierFormattedName,
                "[Reply to " + originalMessage.senderName() + "] " + message);

        // Format header
        String headerFormatStr = ConfigHandler.config.replyHeaderFormat.get();
        // Each placeholder is replaced at every place it occurs, and a placeholder missing from
        // the configured format is simply left out.
        String headerMessage = headerFormatStr
                .replace("$replier", replierFormattedName)
                .replace("$original_sender", originalSenderFormattedName)
                .replace("$summary", originalMessageSummary);
        MutableComponent header = TextFormatter.stringToFormattedText(headerMessage);
        // The "&r&7: &f" codes reset styling after the name, so the name's colours don't run into
        // the message. The click target uses newMessageId, not the original ID.
        MutableComponent reply = createClickableChatMessage(replierFormattedName + "&r&7: &f" + message,
                newMessageId, replier.m_20148_());

        // Messages from recordSystemMessage carry the all-zero UUID, so for them no online player
        // matches and no sound plays.
        UUID originalSenderId = originalMessage.senderId();

        // The replier is in this list too, so they also see the header and their own reply.
        for (ServerPlayer player : context.getSource().m_81377_().m_6846_().m_11314_()) {
            player.m_213846_(header);
            player.m_213846_(reply);

            // Play ping sound for original sender if enabled
            if (player.m_20148_().equals(originalSenderId)
                    && !player.m_20148_().equals(replier.m_20148_())
                    && ConfigHandler.config.enableReplySound.get()) {
                // The sound goes only to the original sender, never on a self-reply, and only when
                // the config enables it.
                player.m_6330_(SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }

        return 1;
    }

    /**
     * Create a clickable chat message that suggests replying when clicked
     */
    public static MutableComponent createClickableChatMessage(String message, long messageId, UUID playerUUID) {
        // Parse color codes in the message text
        MutableComponent component = TextFormatter.stringToFormattedText(message, true, true, playerUUID);

        // Add click/hover events
        String hoverText = ConfigHandler.config.clickToReplyHover.get();
        // The suggested command ends with a space, so the player can type the reply text straight
        // away.
        component = component.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                        "/ans " + messageId + " "))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        TextFormatter.stringToFormattedText(hoverText))));

        return component;
    }
}
