/*
 * Registers the chat commands that manage timed announcements and routes each subcommand to a
 * handler that reads Brigadier arguments, validates them and calls the shared AnnouncementManager.
 * Text announcements can be added, modified, removed, listed in pages and toggled per player;
 * command announcements can be added, removed and listed. One-time chat messages and titles are
 * sent straight to online players without touching the manager. Interval strings such as 1H20M5S
 * are turned into milliseconds by parseInterval and back by formatInterval, so the values the list
 * view prints can be pasted back into the modify command. register must run before any handler,
 * because it stores the manager that the toggle list reads.
 */
package com.selmefen.bfcrmod.announcements;

import com.selmefen.bfcrmod.TextFormatter;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Modular command registration for announcements.
 */
public class AnnouncementCommands {

    /**
     * Set only by register; showToggleList reads this field instead of taking a parameter, so
     * calling it before register would dereference null.
     */
    private static AnnouncementManager managerRef; // reference used by the toggle list UI
    /**
     * Entries per list page for both list views; with 9 entries the views show 3 pages of 4, 4 and
     * 1.
     */
    private static final int ITEMS_PER_PAGE = 4; // Paging size

    /**
     * Builds four command trees (toggle, textannouncement, commandannouncement,
     * titleannouncement); every executes lambda captures the given manager, so a later register
     * call with another manager changes both these lambdas and managerRef.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, AnnouncementManager manager) {
        managerRef = manager;
        // Toggle command suggestions
        SuggestionProvider<CommandSourceStack> toggleSuggest = (ctx,b) -> { b.suggest("toggle"); b.suggest("notoggle"); return b.buildFuture(); };
        // Suggests only ids that toggleSpecific will accept (type "text" and toggleable), so tab
        // completion never offers an id that would be rejected.
        SuggestionProvider<CommandSourceStack> toggleableIdSuggest = (ctx,b) -> {
            manager.list().forEach((id, rec) -> { if (rec.type().equals("text") && rec.toggleable()) b.suggest(id); });
            return b.buildFuture();
        };

        // /toggle command
        dispatcher.register(Commands.m_82127_("toggle")
                .executes(ctx -> showToggleList(ctx.getSource()))
                .then(Commands.m_82129_("identifier", StringArgumentType.word())
                        .suggests(toggleableIdSuggest)
                        .executes(ctx -> toggleSpecific(manager, ctx))
                )
        );

        // In add and modify every argument is required, in the order shown; target is a greedy
        // string, so it must come last and takes the rest of the line. Message arguments are
        // quoted-string arguments, so a message with spaces must be wrapped in double quotes. The
        // ontime branch without a target passes "@a" as the default; the branch with a target
        // passes null so sendOneTime reads the typed argument instead. Both list branches accept
        // only pages of 1 or more.
        dispatcher.register(Commands.m_82127_("textannouncement")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("identifier", StringArgumentType.word())
                                .then(Commands.m_82129_("interval", StringArgumentType.word()) // e.g., 1H20M5S
                                        .then(Commands.m_82129_("toggleable", StringArgumentType.word()).suggests(toggleSuggest)
                                                .then(Commands.m_82129_("message", StringArgumentType.string())
                                                        .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                                                                .executes(ctx -> addText(manager, ctx))))))))
                .then(Commands.m_82127_("ontime")
                        .then(Commands.m_82129_("message", StringArgumentType.string())
                                .executes(ctx -> sendOneTime(ctx, "@a"))
                                .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                                        .executes(ctx -> sendOneTime(ctx, null)))))
                .then(Commands.m_82127_("modify")
                        .then(Commands.m_82129_("identifier", StringArgumentType.word())
                                .suggests((ctx,b) -> SharedSuggestionProvider.m_82970_(manager.list().keySet(), b))
                                .then(Commands.m_82129_("newInterval", StringArgumentType.word())
                                        .then(Commands.m_82129_("toggleable", StringArgumentType.word()).suggests(toggleSuggest)
                                                .then(Commands.m_82129_("newMessage", StringArgumentType.string())
                                                        .then(Commands.m_82129_("target", StringArgumentType.greedyString())
                                                                .executes(ctx -> modifyText(manager, ctx))))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("identifier", StringArgumentType.word())
                                .suggests((ctx,b) -> SharedSuggestionProvider.m_82970_(manager.list().keySet(), b))
                                .executes(ctx -> remove(manager,ctx))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listText(manager, ctx, 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> listText(manager, ctx, IntegerArgumentType.getInteger(ctx, "page")))))
        );

        // Simple command-based announcements (no toggle)
        dispatcher.register(Commands.m_82127_("commandannouncement")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("identifier", StringArgumentType.word())
                                .then(Commands.m_82129_("interval", StringArgumentType.word())
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(ctx -> addCommand(manager, ctx))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("identifier", StringArgumentType.word())
                                .suggests((ctx,b) -> SharedSuggestionProvider.m_82970_(manager.list().keySet(), b))
                                .executes(ctx -> remove(manager,ctx))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> listCommand(manager, ctx, 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> listCommand(manager, ctx, IntegerArgumentType.getInteger(ctx, "page")))))
        );

        // Title command
        dispatcher.register(Commands.m_82127_("titleannouncement")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("title", StringArgumentType.string())
                                .executes(ctx -> sendTitle(ctx, true))
                                .then(Commands.m_82129_("subtitle", StringArgumentType.string())
                                        .executes(ctx -> sendTitle(ctx, false))))));
    }

    /**
     * Sends the calling player one clickable line per announcement that is of type "text" and
     * toggleable, marked [ON] or [OFF] from that player's disabled state, which is looked up by
     * the name taken from m_36316_(). Clicking a line runs "/toggle <id>", which leads back into
     * toggleSpecific.
     */
    private static int showToggleList(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        player.m_213846_(TextFormatter.stringToFormattedText("&6Toggleable announcements:"));
        // The keySet is walked and each record fetched again, so a null record is skipped rather
        // than dereferenced.
        for (String id : managerRef.list().keySet()) {
            AnnouncementDataStore.AnnouncementRecord rec = managerRef.list().get(id);
            if (rec != null && rec.toggleable() && "text".equals(rec.type())) {
                boolean disabled = managerRef.isDisabled(player.m_36316_().getName(), id);
                // Builds the hover preview: every <br>, in any case, becomes a space, the result
                // is trimmed and its first character uppercased, e.g. "hello<BR>world " becomes
                // "Hello world"; a null message gives an empty preview.
                String rawPreview = rec.message() == null ? "" : rec.message().replaceAll("(?i)<br>", " ").trim();
                String preview = rawPreview.isEmpty() ? "" : Character.toUpperCase(rawPreview.charAt(0)) + rawPreview.substring(1);
                MutableComponent line = TextFormatter.stringToFormattedText((disabled ? "&c[OFF] " : "&a[ON] ") + "&e" + id);
                line = line.m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/toggle " + id))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Preview: &r" + preview)))
                );
                player.m_213846_(line);
            }
        }
        player.m_213846_(TextFormatter.stringToFormattedText("&7Click an entry to toggle."));
        return 1;
    }

    /**
     * Rechecks type and toggleable even though suggestions already filter them, because any id can
     * be typed by hand. After toggling, the state is read back instead of assumed, so the reported
     * Enabled/Disabled always matches what the manager stores.
     */
    private static int toggleSpecific(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String id = StringArgumentType.getString(ctx, "identifier");
        AnnouncementDataStore.AnnouncementRecord rec = manager.list().get(id);
        if (rec == null || !rec.toggleable() || !"text".equals(rec.type())) {
            player.m_213846_(TextFormatter.stringToFormattedText("&cThat announcement is not toggleable."));
            return 0;
        }
        manager.toggle(player.m_36316_().getName(), id);
        boolean disabled = manager.isDisabled(player.m_36316_().getName(), id);
        player.m_213846_(TextFormatter.stringToFormattedText(disabled ? "&cDisabled " + id : "&aEnabled " + id));
        // Re-show the toggle list
        try { showToggleList(ctx.getSource()); } catch (CommandSyntaxException ignored) {}
        return 1;
    }

    /**
     * Validates the interval before anything is stored, so an invalid interval leaves the manager
     * unchanged and returns 0. Only "toggle", "true" or "yes" (any case, after lowercasing) make
     * the announcement toggleable; any other word, including "notoggle", gives false. The new
     * announcement is executed once at once through executeNow, and the feedback repeats the
     * interval as typed and uppercased, not reformatted.
     */
    private static int addText(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "identifier");
        String intervalStr = StringArgumentType.getString(ctx, "interval").toUpperCase();
        String toggleableStr = StringArgumentType.getString(ctx, "toggleable").toLowerCase();
        String message = StringArgumentType.getString(ctx, "message");
        String targetRaw = StringArgumentType.getString(ctx, "target");
        long intervalMs = parseInterval(intervalStr);
        if (intervalMs <= 0) { ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid interval (use e.g. 1H, 30M, 45S)")); return 0; }
        boolean toggleable = toggleableStr.equals("toggle") || toggleableStr.equals("true") || toggleableStr.equals("yes");
        String target = normalizeTarget(targetRaw);
        manager.addText(id, intervalMs, toggleable, message, target);
        // Immediately execute once
        manager.executeNow(ctx.getSource().m_81377_(), id);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&aAdded text announcement: &e" + id), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Runs every: " + intervalStr), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Message: &r" + message), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Toggleable: " + toggleable), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Target: " + target), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&a  Sent immediately!"), false);
        return 1;
    }

    private static String normalizeTarget(String targetRaw) {
        if (targetRaw == null) return "";
        // Trim whitespace
        String t = targetRaw.trim();
        // Normalize the case of the all-players selector
        if (t.equalsIgnoreCase("@a")) return "@a";
        return t;
    }

    /**
     * Same interval check as addText, but command announcements take no toggle flag or target and
     * are not executed immediately when added.
     */
    private static int addCommand(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "identifier");
        String intervalStr = StringArgumentType.getString(ctx, "interval").toUpperCase();
        String command = StringArgumentType.getString(ctx, "command");
        long intervalMs = parseInterval(intervalStr);
        if (intervalMs <= 0) { ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid interval (use e.g. 1H, 30M, 45S)")); return 0; }
        manager.addCommand(id, intervalMs, command);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&aAdded command announcement &e" + id), false);
        return 1;
    }

    /**
     * Shared by both the text and command trees and removes any id regardless of its type, since
     * the suggestions for both list every id; the result is 1 when the manager reports a removal
     * and 0 when it does not.
     */
    private static int remove(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "identifier");
        boolean ok = manager.remove(id);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText(ok ? "&aRemoved" : "&cNot found"), false);
        return ok?1:0;
    }

    private static int sendOneTime(CommandContext<CommandSourceStack> ctx, String defaultTarget) {
        String message = StringArgumentType.getString(ctx, "message");
        String target = defaultTarget != null ? defaultTarget : StringArgumentType.getString(ctx, "target");
        boolean targetAll = target.equalsIgnoreCase("@a") || target.equalsIgnoreCase("all");
        int count = 0;
        String[] lines = message.split("(?i)<br>");
        for (ServerPlayer p : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
            if (!targetAll && !p.m_7755_().getString().equalsIgnoreCase(target)) continue;
            for (String line : lines) {
                p.m_213846_(TextFormatter.stringToFormattedText(line.trim(), true, true, p.m_20148_()));
            }
            count++;
        }
        int finalCount = count;
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&aSent one-time message to " + finalCount + " player(s)"), false);
        return 1;
    }

    /**
     * Collects only records of type "text", in the map's iteration order, and shows one page of
     * them. An empty list prints the header and a note but no page footer.
     */
    private static int listText(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx, int page) {
        List<Map.Entry<String, AnnouncementDataStore.AnnouncementRecord>> textAnnouncements = new ArrayList<>();

        // Filter text announcements
        for (Map.Entry<String, AnnouncementDataStore.AnnouncementRecord> entry : manager.list().entrySet()) {
            if (entry.getValue().type().equals("text")) {
                textAnnouncements.add(entry);
            }
        }

        if (textAnnouncements.isEmpty()) {
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6━━━━━━━━ Text Announcements ━━━━━━━━"), false);
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  No text announcements configured"), false);
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
            return 1;
        }

        // Clamp the page into range
        int totalPages = (int) Math.ceil(textAnnouncements.size() / (double) ITEMS_PER_PAGE);
        // Clamps the requested page: with 9 entries totalPages is ceil(9 / 4.0) = 3, so page 5
        // becomes 3, giving startIdx 8 and endIdx min(12, 9) = 9, one entry. The lower clamp
        // matters only for callers passing less than 1, since the page argument already requires
        // at least 1.
        if (page > totalPages) page = totalPages;
        if (page < 1) page = 1;

        int startIdx = (page - 1) * ITEMS_PER_PAGE;
        int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, textAnnouncements.size());

        // Show header
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6━━━━━━━━ Text Announcements ━━━━━━━━"), false);

        // Show entries for current page
        for (int i = startIdx; i < endIdx; i++) {
            Map.Entry<String, AnnouncementDataStore.AnnouncementRecord> entry = textAnnouncements.get(i);
            String id = entry.getKey();
            AnnouncementDataStore.AnnouncementRecord rec = entry.getValue();

            // Prints the stored interval in the H/M/S form that parseInterval accepts, so the
            // suggested modify command below parses back to the same whole-second interval.
            String intervalStr = formatInterval(rec.intervalMs());
            // An empty stored target is shown as "@a", so the suggested modify command always ends
            // with a value for the required greedy target argument. The message is wrapped in
            // double quotes, its own quotes and backslashes escaped, because newMessage is a
            // quoted string argument.
            String targetLabel = rec.target() != null && !rec.target().isEmpty() ? rec.target() : "@a";
            // Uses the same two words toggleSuggest offers; modifyText reads "toggle" back as true
            // and "notoggle" as false, so the suggested command keeps the current flag.
            String toggleStr = rec.toggleable() ? "toggle" : "notoggle";

            // Create the modify command to populate chat
            String modifyCmd = "/textannouncement modify " + id + " " + intervalStr + " " + toggleStr + " \"" + String.valueOf(rec.message()).replace("\\", "\\\\").replace("\"", "\\\"") + "\" " + targetLabel;

            // Clicking the id line only suggests the modify command into the chat box instead of
            // running it, so the user can edit values before sending.
            MutableComponent line = TextFormatter.stringToFormattedText("&e" + id + " &7(every " + intervalStr + ") " + (rec.toggleable() ? "&a[toggleable]" : "&c[not toggleable]"));
            line = line.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, modifyCmd))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&eClick to modify this announcement"))));

            // line was reassigned above, so an effectively final copy is needed for the feedback
            // supplier lambda.
            MutableComponent finalLine = line;
            ctx.getSource().m_288197_(() -> finalLine, false);
            // The message and target are sent as separate lines under each id, so each entry on
            // the page takes three lines of chat.
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("  &7→ Message: &r" + rec.message()), false);
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("  &7→ Target: " + targetLabel), false);
        }

        // Show page navigation in footer
        // page was reassigned by the clamp, so it is copied into an effectively final local for
        // the click lambdas.
        int currentPage = page;

        // The footer is built by appending pieces in order: the left arrow is clickable only above
        // page 1 and the right arrow only below the last page, otherwise each is shown greyed and
        // without a click action. For page 1 of 3 this gives a grey left arrow, "1/3", and a right
        // arrow that runs "/textannouncement list 2".
        MutableComponent footer = TextFormatter.stringToFormattedText("&6━━━━");
        if (currentPage > 1) {
            MutableComponent leftArrow = TextFormatter.stringToFormattedText("&e&l[◄]");
            leftArrow = leftArrow.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/textannouncement list " + (currentPage - 1)))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Previous page"))));
            footer = footer.m_7220_(leftArrow);
        } else {
            footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[◄]"));
        }
        footer = footer.m_7220_(TextFormatter.stringToFormattedText("&6━━&f" + currentPage + "/" + totalPages + "&6━━"));
        if (currentPage < totalPages) {
            MutableComponent rightArrow = TextFormatter.stringToFormattedText("&e&l[►]");
            rightArrow = rightArrow.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/textannouncement list " + (currentPage + 1)))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Next page"))));
            footer = footer.m_7220_(rightArrow);
        } else {
            footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[►]"));
        }
        footer = footer.m_7220_(TextFormatter.stringToFormattedText("&6━━━━"));

        MutableComponent finalFooter = footer;
        ctx.getSource().m_288197_(() -> finalFooter, false);

        return 1;
    }

    /**
     * Mirrors listText for records of type "command", with the same page clamping and footer, but
     * entries carry no click action and show the stored command instead of message and target.
     */
    private static int listCommand(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx, int page) {
        List<Map.Entry<String, AnnouncementDataStore.AnnouncementRecord>> cmdAnnouncements = new ArrayList<>();

        // Filter command announcements
        for (Map.Entry<String, AnnouncementDataStore.AnnouncementRecord> entry : manager.list().entrySet()) {
            if (entry.getValue().type().equals("command")) {
                cmdAnnouncements.add(entry);
            }
        }

        if (cmdAnnouncements.isEmpty()) {
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6━━━━━━━━ Command Announcements ━━━━━━━━"), false);
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  No command announcements configured"), false);
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"), false);
            return 1;
        }

        // Calculate total pages
        int totalPages = (int) Math.ceil(cmdAnnouncements.size() / (double) ITEMS_PER_PAGE);
        if (page > totalPages) page = totalPages;
        if (page < 1) page = 1;

        int startIdx = (page - 1) * ITEMS_PER_PAGE;
        int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, cmdAnnouncements.size());

        // Show header
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6━━━━━━━━ Command Announcements ━━━━━━━━"), false);

        // Show entries for current page
        for (int i = startIdx; i < endIdx; i++) {
            Map.Entry<String, AnnouncementDataStore.AnnouncementRecord> entry = cmdAnnouncements.get(i);
            String id = entry.getKey();
            AnnouncementDataStore.AnnouncementRecord rec = entry.getValue();

            // The same interval formatting as in listText, so the shown value is also a valid
            // interval argument for commandannouncement add.
            String intervalStr = formatInterval(rec.intervalMs());
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&e" + id + " &7(every " + intervalStr + ")"), false);
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("  &7→ Command: &r" + rec.command()), false);
        }

        // Show page navigation in footer
        // Effectively final copy for the page-navigation click lambdas, as in listText.
        int currentPage = page;

        // Arrows here run "/commandannouncement list" so page navigation stays within the command
        // list rather than the text list.
        MutableComponent footer = TextFormatter.stringToFormattedText("&6━━━━");
        if (currentPage > 1) {
            MutableComponent leftArrow = TextFormatter.stringToFormattedText("&e&l[◄]");
            leftArrow = leftArrow.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/commandannouncement list " + (currentPage - 1)))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Previous page"))));
            footer = footer.m_7220_(leftArrow);
        } else {
            footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[◄]"));
        }
        footer = footer.m_7220_(TextFormatter.stringToFormattedText("&6━━&f" + currentPage + "/" + totalPages + "&6━━"));
        if (currentPage < totalPages) {
            MutableComponent rightArrow = TextFormatter.stringToFormattedText("&e&l[►]");
            rightArrow = rightArrow.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/commandannouncement list " + (currentPage + 1)))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, TextFormatter.stringToFormattedText("&7Next page"))));
            footer = footer.m_7220_(rightArrow);
        } else {
            footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[►]"));
        }
        footer = footer.m_7220_(TextFormatter.stringToFormattedText("&6━━━━"));

        MutableComponent finalFooter = footer;
        ctx.getSource().m_288197_(() -> finalFooter, false);

        return 1;
    }

    /**
     * noSubtitle is true for the branch without a subtitle argument, which leaves the subtitle
     * empty. The title is formatted separately for each player, passing that player's m_20148_()
     * to the formatter, and the subtitle is sent only when non-empty, so a quoted empty subtitle
     * also sends just the title. The count is the number of resolved targets.
     */
    private static int sendTitle(CommandContext<CommandSourceStack> ctx, boolean noSubtitle) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
        String title = StringArgumentType.getString(ctx, "title");
        String subtitle = noSubtitle ? "" : StringArgumentType.getString(ctx, "subtitle");
        int count = 0;
        for (ServerPlayer p : targets) {
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(TextFormatter.stringToFormattedText(title, true, true, p.m_20148_())));
            if (!subtitle.isEmpty()) {
                p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(TextFormatter.stringToFormattedText(subtitle, true, true, p.m_20148_())));
            }
            count++;
        }
        int finalCount = count;
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&aSent title to " + finalCount + " player(s)"), false);
        return 1;
    }

    /**
     * Each of interval, toggleable, message and target may be given as "-" to keep the stored
     * value. Every check runs before the old record is removed, so a missing id or an invalid
     * interval returns 0 with the announcement left as it was. The record is replaced by remove
     * followed by addText, and unlike add it is not executed immediately.
     */
    private static int modifyText(AnnouncementManager manager, CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "identifier");
        AnnouncementDataStore.AnnouncementRecord rec = manager.list().get(id);
        if (rec == null || !"text".equals(rec.type())) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cAnnouncement not found: " + id));
            return 0;
        }

        String intervalStr = StringArgumentType.getString(ctx, "newInterval").toUpperCase();
        String toggleableStr = StringArgumentType.getString(ctx, "toggleable").toLowerCase();
        String newMessage = StringArgumentType.getString(ctx, "newMessage");
        String targetRaw = StringArgumentType.getString(ctx, "target");

        // Starts from the stored interval so "-" keeps it; any other value must parse to at least
        // one second or the command fails.
        long intervalMs = rec.intervalMs();
        if (!"-".equals(intervalStr)) {
            long parsed = parseInterval(intervalStr);
            if (parsed <= 0) {
                ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid interval (use e.g. 1H, 30M, 45S or 1H20M3S)"));
                return 0;
            }
            intervalMs = parsed;
        }

        boolean toggleable = rec.toggleable();
        // Same words as in addText: "toggle", "true" or "yes" give true and every other word
        // except "-" gives false.
        if (!"-".equals(toggleableStr)) {
            toggleable = toggleableStr.equals("toggle") || toggleableStr.equals("true") || toggleableStr.equals("yes");
        }

        String finalMessage = "-".equals(newMessage) ? rec.message() : newMessage;
        // The target is trimmed before the "-" check, so " - " also keeps the stored target; any
        // other input goes through normalizeTarget.
        String target = "-".equals(targetRaw.trim()) ? rec.target() : normalizeTarget(targetRaw);

        // Remove old and re-add with updated values
        manager.remove(id);
        // Re-adding under the same id after removal keeps the identifier stable, so per-player
        // toggle state keyed by id still refers to this announcement.
        manager.addText(id, intervalMs, toggleable, finalMessage, target);

        long finalIntervalMs = intervalMs;
        boolean finalToggleable = toggleable;
        String finalTarget = target;
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&aModified announcement: &e" + id), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Interval: " + formatInterval(finalIntervalMs)), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Toggleable: " + finalToggleable), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Message: &r" + finalMessage), false);
        ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7  Target: " + finalTarget), false);
        return 1;
    }

    /**
     * Sums every number-and-unit pair found anywhere in the input, ignoring any text between or
     * after pairs. For example "1H20M5S" gives 3,600,000 + 1,200,000 + 5,000 = 4,805,000 ms, and
     * "1H30" gives 3,600,000 because the trailing "30" has no unit. It returns -1 for null or
     * empty input, for a number too large to parse as a long, when no pair is found, or when the
     * total is under one second, e.g. "0S"; callers treat any value of 0 or less as invalid.
     */
    private static long parseInterval(String in) {
        if (in == null || in.isEmpty()) return -1;
        long total = 0;
        Matcher m = Pattern.compile("(\\d+)([HhMmSs])").matcher(in);
        int count = 0;
        while (m.find()) {
            count++;
            long val; 
            try { 
                val = Long.parseLong(m.group(1)); 
            } catch (NumberFormatException nfe) { 
                return -1; 
            }
            char unit = Character.toUpperCase(m.group(2).charAt(0));
            total += switch (unit) {
                case 'H' -> val * 3600L * 1000L;
                case 'M' -> val * 60L * 1000L;
                case 'S' -> val * 1000L;
                default -> 0L;
            };
        }
        if (count == 0 || total < 1000) return -1;
        return total;
    }

    /**
     * Drops any sub-second remainder and prints only the non-zero units, with "0S" as the fallback
     * for an empty result. For example 4,805,000 ms is 4,805 s, which gives 1 hour with 1,205 s
     * left, then 20 minutes with 5 s left, producing "1H20M5S"; 3,600,000 ms gives just "1H".
     */
    private static String formatInterval(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append('H');
        if (minutes > 0) sb.append(minutes).append('M');
        if (seconds > 0 || sb.isEmpty()) sb.append(seconds).append('S');
        return sb.toString();
    }
}
