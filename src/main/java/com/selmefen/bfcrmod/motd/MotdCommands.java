/*
 * Registers the permission-gated command tree under "bfcrr motd" and runs each subcommand against
 * the shared MotdManager, which stores the lines, saves them and sets the server's MOTD. Each
 * executor first gets the manager through getManager and stops with an error and a result of 0
 * while it is null. On success it replies in chat and returns 1. The listing builds clickable chat
 * rows, five per page, whose click actions run or suggest the other subcommands of this same tree.
 */
package com.selmefen.bfcrmod.motd;

import com.selmefen.bfcrmod.TextFormatter;
import com.selmefen.bfcrmod.events.CommandRegistrationHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

/**
 * Commands for managing MOTD.
 * ALL management is permission-gated (OP level 2).
 */
public class MotdCommands {

    /**
     * Number of rows shown per list page; also the divisor in the page-count and start-index
     * arithmetic of listMotd.
     */
    private static final int ITEMS_PER_PAGE = 5;

    /**
     * Looked up on every call rather than cached, so a manager that appears after registration is
     * picked up; it can be null before then.
     */
    private static MotdManager getManager() {
        return CommandRegistrationHandler.getMotdManager();
    }

    /**
     * The requires predicate sits on the motd node, so every subcommand below inherits it. The
     * integer arguments have a minimum (1 for page, 0 for index), so negative input is rejected
     * before an executor runs and the executors only need to check the upper bound. The greedy
     * string takes the rest of the input, spaces included.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bfcrr")
            .then(Commands.m_82127_("motd")
                // ALL MOTD commands require OP level 2
                .requires(src -> src.m_6761_(2))
                
                // /bfcrr motd list [page]
                .then(Commands.m_82127_("list")
                    .executes(ctx -> listMotd(ctx, 1))
                    .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> listMotd(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
                
                // /bfcrr motd add <text>
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("motd", StringArgumentType.greedyString())
                        .executes(MotdCommands::addMotd)))
                
                // /bfcrr motd set <index> <text>
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .then(Commands.m_82129_("motd", StringArgumentType.greedyString())
                            .executes(MotdCommands::setMotd))))
                
                // /bfcrr motd remove <index>
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .executes(MotdCommands::removeMotd)))
                
                // /bfcrr motd activate <index>
                .then(Commands.m_82127_("activate")
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .executes(MotdCommands::activateMotd)))
                
                // /bfcrr motd clear
                .then(Commands.m_82127_("clear")
                    .executes(MotdCommands::clearMotd))
                
                // /bfcrr motd apply
                .then(Commands.m_82127_("apply")
                    .executes(MotdCommands::applyMotd))
                
                // /bfcrr motd preview <index>
                .then(Commands.m_82127_("preview")
                    .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                        .executes(MotdCommands::previewMotd)))));
    }

    // === COMMAND EXECUTORS ===
    
    private static int listMotd(CommandContext<CommandSourceStack> ctx, int pageArg) {
        MotdManager manager = getManager();
        if (manager == null) {
            // Sent as a failure and answered with 0, the same pattern every executor below uses
            // when the manager is missing.
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        // getMotdLines returns a new list, so this page is built from a snapshot of the stored
        // lines.
        List<String> motds = manager.getMotdLines();
        
        if (motds.isEmpty()) {
            ctx.getSource().m_288197_(() -> 
                TextFormatter.stringToFormattedText("&eNo MOTDs configured. Use &a/bfcrr motd add <text> &eto add one."), false);
            // An empty list still counts as success; only a missing manager or a bad index returns
            // 0.
            return 1;
        }

        // The list is not empty here, so totalPages is at least 1. For example, 12 lines give
        // ceil(12 / 5) = 3 pages.
        int totalPages = (int) Math.ceil((double) motds.size() / ITEMS_PER_PAGE);
        // Clamps a page past the end to the last page, so 7 with 3 pages shows page 3. Page 3 of
        // 12 lines then gives start 10 and end min(15, 12) = 12.
        int page = Math.max(1, Math.min(pageArg, totalPages));
        int startIndex = (page - 1) * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, motds.size());

        // Compared with each row index to mark the active row with an arrow and to leave out its
        // Activate button.
        int activeIndex = manager.getActiveIndex();

        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&6&l--------- &eMOTD List &7(Page " + page + "/" + totalPages + ") &6&l---------"), false);

        for (int i = startIndex; i < endIndex; i++) {
            // A final copy of the loop counter, because the click-event lambdas below can only
            // capture effectively final locals.
            final int index = i;
            String motd = motds.get(i);
            // Line-break markers become spaces so the row stays on one chat line. For example, a
            // 60-character text is then cut to 37 characters plus "..." by truncate.
            String displayMotd = truncate(motd.replace("<br>", " "), 40);
            boolean isActive = (i == activeIndex);
            
            String prefix = isActive ? "&a▶ " : "&7  ";
            String indexStr = "&e" + i + "&7: ";
            
            MutableComponent line = TextFormatter.stringToFormattedText(prefix + indexStr);
            
            MutableComponent motdText = TextFormatter.stringToFormattedText("&f" + displayMotd);
            // Holds the full, untruncated raw text, so clicking the row puts a complete set
            // command in the chat box for editing instead of running it.
            String editCommand = "/bfcrr motd set " + index + " " + motd;
            motdText = motdText.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, editCommand))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    TextFormatter.stringToFormattedText("&7Click to edit\n&7Full: &f" + motd.replace("<br>", "\n")))));
            line.m_7220_(motdText);
            
            if (!isActive) {
                MutableComponent activateBtn = TextFormatter.stringToFormattedText(" &a[Activate]");
                activateBtn = activateBtn.m_130938_(style -> style
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bfcrr motd activate " + index))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        TextFormatter.stringToFormattedText("&aClick to set as active MOTD"))));
                line.m_7220_(activateBtn);
            }
            
            MutableComponent removeBtn = TextFormatter.stringToFormattedText(" &c[X]");
            removeBtn = removeBtn.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bfcrr motd remove " + index))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    TextFormatter.stringToFormattedText("&cClick to remove"))));
            line.m_7220_(removeBtn);
            
            // The finished row is captured by the supplier; each row goes out as its own message.
            ctx.getSource().m_288197_(() -> line, false);
        }

        // Navigation buttons
        MutableComponent nav = Component.m_237119_();
        // Computed outside the if so the prev-button lambda captures a final value.
        final int prevPage = page - 1;
        if (page > 1) {
            MutableComponent prev = TextFormatter.stringToFormattedText("&6[← Prev] ");
            prev = prev.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bfcrr motd list " + prevPage))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    TextFormatter.stringToFormattedText("&ePrevious page"))));
            nav.m_7220_(prev);
        }
        if (page < totalPages) {
            MutableComponent next = TextFormatter.stringToFormattedText("&6[Next →]");
            final int nextPage = page + 1;
            next = next.m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bfcrr motd list " + nextPage))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    TextFormatter.stringToFormattedText("&eNext page"))));
            nav.m_7220_(next);
        }
        // On a single page neither button is added, so the empty nav line is not sent.
        if (page > 1 || page < totalPages) {
            ctx.getSource().m_288197_(() -> nav, false);
        }

        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&7Tip: Use &e<br> &7for line breaks in MOTD"), false);
        
        return 1;
    }

    private static int addMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        String motd = StringArgumentType.getString(ctx, "motd");
        
        // Appends the line, saves it and returns its position, which is size - 1.
        int index = manager.addMotd(motd);
        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&aAdded MOTD at index &e" + index + "&a: &f" + truncate(motd, 50)), false);
        
        // Auto-activate and apply if first MOTD
        if (manager.size() == 1) {
            // Only the line just added exists, so index 0 is valid. setActiveIndex saves the
            // choice, and applyToServer then pushes the converted text to the server.
            manager.setActiveIndex(0);
            MinecraftServer server = ctx.getSource().m_81377_();
            manager.applyToServer(server);
            ctx.getSource().m_288197_(() -> 
                TextFormatter.stringToFormattedText("&aAutomatically activated and applied."), false);
        }
        
        return 1;
    }

    private static int setMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        int index = IntegerArgumentType.getInteger(ctx, "index");
        String motd = StringArgumentType.getString(ctx, "motd");
        
        // setMotd returns false when the index is not below the current size; the argument's
        // minimum already excludes negatives.
        if (manager.setMotd(index, motd)) {
            ctx.getSource().m_288197_(() -> 
                TextFormatter.stringToFormattedText("&aUpdated MOTD at index &e" + index + "&a: &f" + truncate(motd, 50)), false);
            
            // Only an edit to the active line is re-applied. Other edits are saved but do not
            // change the text the server shows.
            if (index == manager.getActiveIndex()) {
                MinecraftServer server = ctx.getSource().m_81377_();
                manager.applyToServer(server);
                ctx.getSource().m_288197_(() -> 
                    TextFormatter.stringToFormattedText("&aApplied changes to server."), false);
            }
            return 1;
        } else {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid index. Use /bfcrr motd list to see valid indices."));
            return 0;
        }
    }

    private static int removeMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        int index = IntegerArgumentType.getInteger(ctx, "index");
        // Read before removal so the reply can still show the text. A null result means the index
        // is out of range, and the && then skips removeMotd.
        String oldMotd = manager.getMotd(index);
        
        if (oldMotd != null && manager.removeMotd(index)) {
            ctx.getSource().m_288197_(() -> 
                TextFormatter.stringToFormattedText("&cRemoved MOTD: &f" + truncate(oldMotd, 50)), false);
            
            int activeIndex = manager.getActiveIndex();
            if (activeIndex >= manager.size() && manager.size() > 0) {
                manager.setActiveIndex(0);
                MinecraftServer server = ctx.getSource().m_81377_();
                manager.applyToServer(server);
            }
            return 1;
        } else {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid index. Use /bfcrr motd list to see valid indices."));
            return 0;
        }
    }

    private static int activateMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        int index = IntegerArgumentType.getInteger(ctx, "index");
        
        // setActiveIndex checks the range and saves only when the index is valid, so apply runs
        // only for an existing line.
        if (manager.setActiveIndex(index)) {
            MinecraftServer server = ctx.getSource().m_81377_();
            manager.applyToServer(server);
            
            // The index was just validated, so this lookup returns the line rather than null.
            String motd = manager.getMotd(index);
            ctx.getSource().m_288197_(() -> 
                TextFormatter.stringToFormattedText("&aActivated and applied MOTD &e#" + index + "&a: &f" + truncate(motd, 50)), false);
            return 1;
        } else {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid index. Use /bfcrr motd list to see valid indices."));
            return 0;
        }
    }

    private static int clearMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        // Read before clearAll, which empties the list, saves, and resets the active index to 0;
        // the server's current MOTD is not touched here.
        int count = manager.size();
        manager.clearAll();
        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&cCleared &e" + count + " &cMOTD(s)."), false);
        return 1;
    }

    private static int applyMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        String motd = manager.getFormattedMotd();
        if (motd == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cNo MOTD configured. Use /bfcrr motd add <text> first."));
            return 0;
        }
        
        MinecraftServer server = ctx.getSource().m_81377_();
        manager.applyToServer(server);
        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&aApplied current MOTD to server."), false);
        return 1;
    }

    private static int previewMotd(CommandContext<CommandSourceStack> ctx) {
        MotdManager manager = getManager();
        if (manager == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cMOTD system is not initialized yet."));
            return 0;
        }

        int index = IntegerArgumentType.getInteger(ctx, "index");
        String motd = manager.getMotd(index);
        
        if (motd == null) {
            ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid index."));
            return 0;
        }

        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&6&l--- MOTD Preview #" + index + " ---"), false);
        
        // Turns line-break markers into newlines and valid &-codes into section-sign codes,
        // lower-cased. For example, "&Ahi<br>&zx" becomes "§ahi", a newline, then "&zx", since z
        // is not a code.
        String formatted = manager.convertColorCodes(motd);
        String[] lines = formatted.split("\n");
        for (String line : lines) {
            // Converts back to the & form that the other messages here pass to TextFormatter, so
            // each preview line shows its colors.
            String displayLine = line.replace('§', '&');
            ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText(displayLine), false);
        }
        
        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&6&l--------------------------"), false);
        // Shows the stored text unchanged, with line-break markers and & codes as typed.
        ctx.getSource().m_288197_(() -> 
            TextFormatter.stringToFormattedText("&7Raw: &f" + motd), false);
        return 1;
    }

    /**
     * Returns "" for null and leaves text of at most maxLength unchanged. Longer text keeps
     * maxLength - 3 characters plus "...", so the result is exactly maxLength long; for example,
     * 60 characters with a limit of 50 give 47 + 3.
     */
    private static String truncate(String text, int maxLength) {
        if (text == null) return "";
        if (text.length() <= maxLength) return text;
        return text.substring(0, maxLength - 3) + "...";
    }
}
