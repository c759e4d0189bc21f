/*
 * Builds the mod's server config spec in two sections. The features section holds on/off switches
 * and the block scan radius. The messages section holds the reply summary length and & formatted
 * texts whose $ placeholders are filled by the code that sends them. Other classes read a value
 * through get() on the shared config instance, and the built spec is what the mod registers as its
 * SERVER config.
 */
package com.selmefen.bfcrmod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The server config, kept in serverconfig/bfcrr-server.toml in the world folder: feature switches
 * and message formats.
 */
public class ConfigHandler {
    /**
     * The order of these three static fields matters: the builder must exist before Config defines
     * its values on it, and build() must run after, or the spec would lack those values.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final Config config = new Config(BUILDER);
    public static final ForgeConfigSpec spec = BUILDER.build();

    /**
     * Holds one handle per key. Callers keep the handle and call get() for the current value
     * rather than copying it at startup.
     */
    public static class Config {
        public final ForgeConfigSpec.BooleanValue enableBannedItems;
        public final ForgeConfigSpec.BooleanValue enableBannedBlockScanning;
        public final ForgeConfigSpec.IntValue bannedBlockScanRadius;
        public final ForgeConfigSpec.BooleanValue enableAdminChat;
        public final ForgeConfigSpec.BooleanValue enableMessagingSystem;
        public final ForgeConfigSpec.BooleanValue enableMsgSound;
        public final ForgeConfigSpec.BooleanValue enableReplySound;
        public final ForgeConfigSpec.IntValue replySummaryLength;
        public final ForgeConfigSpec.ConfigValue<String> messageNotFoundMsg;
        public final ForgeConfigSpec.ConfigValue<String> replyHeaderFormat;
        public final ForgeConfigSpec.ConfigValue<String> clickToReplyHover;
        public final ForgeConfigSpec.ConfigValue<String> noReplyTargetMsg;
        public final ForgeConfigSpec.ConfigValue<String> playerOfflineMsg;
        public final ForgeConfigSpec.ConfigValue<String> msgReceivedFormat;
        public final ForgeConfigSpec.ConfigValue<String> msgSentFormat;
        public final ForgeConfigSpec.ConfigValue<String> clickToMessageHover;

        Config(ForgeConfigSpec.Builder builder) {
            // Each push/pop pair makes a table in the toml, so these keys appear under [features],
            // e.g. "bannedBlockScanRadius = 5". Without the matching pop, the next section would
            // nest inside this one.
            builder.push("features");
            enableBannedItems = builder.comment("Remove banned items from players and stop banned blocks being placed")
                    .define("enableBannedItems", true);
            enableBannedBlockScanning = builder.comment("Also remove banned blocks near survival players")
                    .define("enableBannedBlockScanning", true);
            // The allowed range is 0 to 32 with a default of 5. The block scan uses this value as
            // its distance around each survival player.
            bannedBlockScanRadius = builder.comment("How far around a player the block scan looks")
                    .defineInRange("bannedBlockScanRadius", 5, 0, 32);
            // Read inside AdminChatHandler's requires predicate, so /ac appears or disappears as
            // this value changes.
            enableAdminChat = builder.comment("Enable /ac for ops").define("enableAdminChat", true);
            // Command registration notes that the messaging commands read this switch when used,
            // not when registered.
            enableMessagingSystem = builder.comment("Enable /msg, its aliases and /r").define("enableMessagingSystem", true);
            enableMsgSound = builder.comment("Play a sound to the receiver of a private message").define("enableMsgSound", true);
            enableReplySound = builder.comment("Play a sound to the sender of a message that gets a reply")
                    .define("enableReplySound", true);
            builder.pop();

            builder.push("messages");
            // The allowed range is 0 to 256 with a default of 30. A value of 0 has its own
            // meaning, described in the key's comment, rather than showing an empty summary.
            replySummaryLength = builder.comment("Characters of the original message shown in a reply header; 0 shows it all")
                    .defineInRange("replySummaryLength", 30, 0, 256);
            // The defaults from here on hold & codes. They are plain strings in the file, so an
            // admin can change colours by editing the codes.
            messageNotFoundMsg = builder.comment("Sent when /ans names an unknown message id")
                    .define("messageNotFoundMsg", "&cThat message could not be found.");
            // Only the named placeholders are listed. Any other $word in an edited value is left
            // to the code that does the replacing.
            replyHeaderFormat = builder.comment("Header above a reply; $replier, $original_sender and $summary are replaced")
                    .define("replyHeaderFormat", "&7$replier &8replied to &7$original_sender&8: &7&o$summary");
            clickToReplyHover = builder.comment("Hover text of a chat message").define("clickToReplyHover", "&7Click to reply");
            noReplyTargetMsg = builder.comment("Sent when /r has nobody to answer")
                    .define("noReplyTargetMsg", "&cNobody has messaged you yet.");
            playerOfflineMsg = builder.comment("Sent when the other player has left").define("playerOfflineMsg", "&cThat player is offline.");
            // The received and sent formats share the same three placeholders but are shown to
            // different players, so one message yields two lines.
            msgReceivedFormat = builder.comment("A private message as its receiver sees it; $sender, $receiver and $message are replaced")
                    .define("msgReceivedFormat", "&d$sender &7-> &dme&7: &f$message");
            msgSentFormat = builder.comment("A private message as its sender sees it; $sender, $receiver and $message are replaced")
                    .define("msgSentFormat", "&dme &7-> &d$receiver&7: &f$message");
            clickToMessageHover = builder.comment("Hover text of a private message; $player is replaced")
                    .define("clickToMessageHover", "&7Click to message $player");
            builder.pop();
        }
    }
}
