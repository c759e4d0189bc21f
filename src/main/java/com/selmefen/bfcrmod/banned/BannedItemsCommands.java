/*
 * Registers the /banned command tree with Brigadier and implements each subcommand against a
 * single BannedItemsManager held in a static field. setManager has to be called before commands
 * run; until then every handler replies with an error and returns 0. Listing is open to any source
 * and pages the manager's map seven entries at a time with clickable navigation. Adding, removing,
 * clearing, viewing or setting the two scan intervals, and self scanning all require permission
 * level 2. Handlers read their arguments from the context, call the manager, and report through
 * the command source, returning 1 on success.
 */
package com.selmefen.bfcrmod.banned;

import com.selmefen.bfcrmod.TextFormatter;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Handles commands for the banned items system.
 * All subcommands except listing require op permission (level 2).
 */
public class BannedItemsCommands {

    /**
     * Page size for listBanned; changing it changes totalPages and the start index of every page.
     */
    private static final int ITEMS_PER_PAGE = 7;
    /**
     * Shared by every handler and by the remove suggestion provider; it is null until setManager
     * runs.
     */
    private static BannedItemsManager manager;

    public static void setManager(BannedItemsManager mgr) {
        manager = mgr;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root node's executes treats a bare /banned as page 1, and the integer argument
        // rejects values below 1 before listBanned runs. Each requires check sits on a literal, so
        // child nodes such as scantime set inherit the level 2 gate. The remove suggestions read
        // manager.list() directly.
        dispatcher.register(Commands.m_82127_("banned")
            // /banned [page] - List banned items with pagination
            .executes(ctx -> listBanned(ctx, 1))
            .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                .executes(ctx -> listBanned(ctx, IntegerArgumentType.getInteger(ctx, "page"))))

            // /banned add <description> - Ban the item in the player's hand
            .then(Commands.m_82127_("add")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                    .executes(BannedItemsCommands::addBanned)))

            // /banned remove <item_id> - Unban an item
            .then(Commands.m_82127_("remove")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("item_id", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(manager.list().keySet(), builder))
                    .executes(BannedItemsCommands::removeBanned)))

            // /banned clear - Clear all banned items
            .then(Commands.m_82127_("clear")
                .requires(src -> src.m_6761_(2))
                .executes(BannedItemsCommands::clearBanned))

            // /banned scantime - View current scan interval
            .then(Commands.m_82127_("scantime")
                .requires(src -> src.m_6761_(2))
                .executes(BannedItemsCommands::showScanTime)
                // /banned scantime set <ticks> - Set scan interval
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1))
                        .executes(BannedItemsCommands::setScanTime))))

            // /banned scantimeblocks - View current block scan interval
            .then(Commands.m_82127_("scantimeblocks")
                .requires(src -> src.m_6761_(2))
                .executes(BannedItemsCommands::showBlockScanTime)
                // /banned scantimeblocks set <ticks> - Set block scan interval
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1))
                        .executes(BannedItemsCommands::setBlockScanTime))))

            // /banned scan - Manually scan the player's own inventory
            .then(Commands.m_82127_("scan")
                .requires(src -> src.m_6761_(2))
                .executes(BannedItemsCommands::scanSelf))
        );
    }

    /**
     * Builds a paged view of the ban list. The map's entries are copied into a list in the map's
     * iteration order and one page is sliced out. Each record becomes a clickable name line plus a
     * description line, and a navigation footer follows.
     */
    private static int listBanned(CommandContext<CommandSourceStack> ctx, int page) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        Map<String, BannedItemsDataStore.BannedItemRecord> items = manager.list();

        // An empty list gets its own header, message and rule and returns early, so the paging
        // code below never deals with zero pages.
        if (items.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&c\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 Banned Items (0) \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"),
                false
            );
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&7No items are currently banned"),
                false
            );
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&c\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"),
                false
            );
            return 1;
        }

        List<Map.Entry<String, BannedItemsDataStore.BannedItemRecord>> itemList = new ArrayList<>(items.entrySet());
        // For 15 entries, 15 / 7.0 = 2.14 rounds up to 3 pages; dividing by a double avoids the
        // integer truncation that would give 2.
        int totalPages = (int) Math.ceil(itemList.size() / (double) ITEMS_PER_PAGE);

        // Validate page number
        if (page > totalPages) page = totalPages;
        // A page past the end is clamped to the last page, so /banned 9 with 3 pages shows page 3
        // instead of an empty list. The lower clamp is a second guard, since the argument already
        // requires at least 1.
        if (page < 1) page = 1;

        // Page 3 of 15 entries gives startIdx 14 and endIdx min(21, 15) = 15, so the last page
        // shows a single entry.
        int startIdx = (page - 1) * ITEMS_PER_PAGE;
        int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, itemList.size());

        // Header
        int count = items.size();
        // count is an effectively final local because the message is passed as a supplier lambda.
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&c\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 Banned Items (" + count + ") \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"),
            false
        );

        // List items for this page
        for (int i = startIdx; i < endIdx; i++) {
            Map.Entry<String, BannedItemsDataStore.BannedItemRecord> entry = itemList.get(i);
            String itemId = entry.getKey();
            BannedItemsDataStore.BannedItemRecord record = entry.getValue();

            // Null fields in a stored record fall back to the item id, a fixed description or an
            // unknown marker, so the built strings never contain a literal null.
            String name = record.name() != null ? record.name() : itemId;
            String desc = record.description() != null ? record.description() : "No description";
            String bannedBy = record.bannedBy() != null ? record.bannedBy() : "Unknown";
            String dateStr = manager.formatDate(record.bannedAt());

            // Build hover text with full info
            String hoverText = "&7" + desc + "\n\n" +
                              "&7Banned by: &e" + bannedBy + "\n" +
                              "&7Date: &e" + dateStr + "\n" +
                              "&7ID: &e" + itemId;

            // One hover component is built per entry and attached to both the name line and the
            // description line, so hovering over either shows the same details.
            MutableComponent hoverComponent = TextFormatter.stringToFormattedText(hoverText);

            MutableComponent nameLine = TextFormatter.stringToFormattedText("&c" + name);
            // Clicking the name only fills /banned remove with this id into the chat box; it does
            // not run the command, so the user still has to send it.
            nameLine = nameLine.m_130938_(s -> s
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, hoverComponent))
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/banned remove " + itemId))
            );

            MutableComponent descLine = TextFormatter.stringToFormattedText("  &7\u2192 " + desc);
            descLine = descLine.m_130938_(s -> s
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, hoverComponent))
            );

            ctx.getSource().m_243053_(nameLine);
            ctx.getSource().m_243053_(descLine);
        }

        // Footer with navigation
        // The page was reassigned during clamping, so it is copied into a final local for the
        // click-event lambdas below.
        int currentPage = page;

        // The footer is built by appending components in order: a rule, the previous arrow, the
        // page indicator, the next arrow, and a closing rule.
        MutableComponent footer = TextFormatter.stringToFormattedText("&c\u2501\u2501\u2501\u2501");

        // Previous button
        if (currentPage > 1) {
            // After page 1 the left arrow runs /banned with the previous page number when clicked.
            // On page 1 a grey arrow with no click action is appended instead.
            MutableComponent leftArrow = TextFormatter.stringToFormattedText("&e&l[\u25c4]");
            leftArrow = leftArrow.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/banned " + (currentPage - 1)))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Previous page")))
            );
            footer = footer.m_7220_(leftArrow);
        } else {
            footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[\u25c4]"));
        }

        // Page indicator
        footer = footer.m_7220_(TextFormatter.stringToFormattedText("&c\u2501\u2501&f" + currentPage + "/" + totalPages + "&c\u2501\u2501"));

        // Next button
        if (currentPage < totalPages) {
            // The right arrow works the same way in the other direction: it is active until the
            // last page, so on page 2 of 3 it runs /banned 3.
            MutableComponent rightArrow = TextFormatter.stringToFormattedText("&e&l[\u25ba]");
            rightArrow = rightArrow.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/banned " + (currentPage + 1)))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Next page")))
            );
            footer = footer.m_7220_(rightArrow);
        } else {
            footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[\u25ba]"));
        }

        footer = footer.m_7220_(TextFormatter.stringToFormattedText("&c\u2501\u2501\u2501\u2501"));

        // Each append reassigns footer, so it is copied into a final local before the supplier
        // lambda captures it.
        MutableComponent finalFooter = footer;
        ctx.getSource().m_288197_(() -> finalFooter, false);

        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Hover over items for more info"),
            false
        );

        return 1;
    }

    /**
     * Bans the stack the executing player holds, using the greedy description argument. The id
     * comes from manager.getItemId, the name from the stack, and the executor's profile name is
     * stored as who banned it.
     */
    private static int addBanned(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        ServerPlayer player = ctx.getSource().m_81375_();
        String description = StringArgumentType.getString(ctx, "description");

        ItemStack heldItem = player.m_21205_();
        if (heldItem.m_41619_()) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cYou must be holding an item to ban it"));
            return 0;
        }

        String itemId = manager.getItemId(heldItem);
        String itemName = heldItem.m_41786_().getString();

        // The ban state is read before addBannedItem so the reply can tell an update of an
        // existing entry apart from a new ban.
        boolean wasAlreadyBanned = manager.isBanned(itemId);
        manager.addBannedItem(itemId, itemName, description, player.m_36316_().getName());

        if (wasAlreadyBanned) {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&eUpdated banned item: " + itemName),
                false
            );
        } else {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&aBanned item: " + itemName),
                false
            );
        }
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Description: " + description),
            false
        );
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7ID: " + itemId),
            false
        );
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Banned by: " + player.m_36316_().getName()),
            false
        );

        // Immediately scan and remove the banned item from player's inventory (skip for creative mode)
        if (!player.m_7500_()) {
            // scanAndRemove returns a map from id to integer, and the player is notified only when
            // that map is not empty.
            Map<String, Integer> removed = manager.scanAndRemove(player);
            if (!removed.isEmpty()) {
                manager.notifyRemoved(player, removed);
            }
        }

        return 1;
    }

    /**
     * The display name is looked up while the entry still exists. The boolean from
     * removeBannedItem then selects either the success reply with return 1 or the not-found error
     * with return 0.
     */
    private static int removeBanned(CommandContext<CommandSourceStack> ctx) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        String itemId = StringArgumentType.getString(ctx, "item_id");
        String displayName = manager.getDisplayName(itemId);

        if (manager.removeBannedItem(itemId)) {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&aUnbanned item: " + displayName),
                false
            );
            return 1;
        } else {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cItem not found in ban list: " + itemId));
            return 0;
        }
    }

    private static int clearBanned(CommandContext<CommandSourceStack> ctx) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        // The size is read before clearAll so the confirmation can report how many entries were
        // dropped. An empty list gives a notice instead and still returns 1.
        int count = manager.list().size();
        if (count == 0) {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&eBan list is already empty"),
                false
            );
            return 1;
        }

        manager.clearAll();
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&aCleared " + count + " items from ban list"),
            false
        );
        return 1;
    }

    /**
     * Shows the item scan interval as raw ticks alongside the readable form from
     * manager.formatTicks.
     */
    private static int showScanTime(CommandContext<CommandSourceStack> ctx) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        int ticks = manager.getScanInterval();
        String timeStr = manager.formatTicks(ticks);

        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&eCurrent scan interval: " + ticks + " ticks (" + timeStr + ")"),
            false
        );
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Use /banned scantime set <ticks> to change"),
            false
        );
        return 1;
    }

    private static int setScanTime(CommandContext<CommandSourceStack> ctx) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        // The argument type already requires at least 1, so this command never passes zero or a
        // negative value to setScanInterval.
        int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
        manager.setScanInterval(ticks);
        String timeStr = manager.formatTicks(ticks);

        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&aSet scan interval to " + ticks + " ticks (" + timeStr + ")"),
            false
        );
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Players will be scanned every " + timeStr),
            false
        );
        return 1;
    }

    /**
     * Follows the same steps as the item interval commands, but reads the manager's separate block
     * scan interval.
     */
    private static int showBlockScanTime(CommandContext<CommandSourceStack> ctx) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        int ticks = manager.getBlockScanInterval();
        String timeStr = manager.formatTicks(ticks);

        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&eCurrent block scan interval: " + ticks + " ticks (" + timeStr + ")"),
            false
        );
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Use /banned scantimeblocks set <ticks> to change"),
            false
        );
        return 1;
    }

    private static int setBlockScanTime(CommandContext<CommandSourceStack> ctx) {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
        // The value also has a minimum of 1 from the argument type; the reply uses the same
        // formatTicks conversion as the display command.
        manager.setBlockScanInterval(ticks);
        String timeStr = manager.formatTicks(ticks);

        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&aSet block scan interval to " + ticks + " ticks (" + timeStr + ")"),
            false
        );
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&7Nearby blocks will be scanned every " + timeStr),
            false
        );
        return 1;
    }

    /**
     * Runs the same inventory removal that addBanned runs, on demand, for the executing player. It
     * reports a scan with no hits itself and leaves reporting of removals to
     * manager.notifyRemoved.
     */
    private static int scanSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cBanned items system not initialized"));
            return 0;
        }

        ServerPlayer player = ctx.getSource().m_81375_();

        // Skips when player.m_7500_() is true, the same check addBanned makes before its own scan,
        // and returns 1 because a skipped scan is not an error.
        if (player.m_7500_()) {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&eYou are in creative mode - scan skipped"),
                false
            );
            return 1;
        }

        // The progress message is sent before scanAndRemove runs, so it appears even when nothing
        // is found.
        ctx.getSource().m_288197_(
            () -> TextFormatter.stringToFormattedText("&eScanning for banned items..."),
            false
        );

        Map<String, Integer> removed = manager.scanAndRemove(player);

        if (removed.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> TextFormatter.stringToFormattedText("&aNo banned items found"),
                false
            );
        } else {
            manager.notifyRemoved(player, removed);
        }

        return 1;
    }
}
