/*
 * Keeps an ordered list of text notes for operators and serves it through one command tree with
 * paged listing, add and remove-by-ID branches. init resolves the storage file under the server
 * directory and loads it, and the command handlers then change the shared static list and rewrite
 * the whole file after each change. Display IDs are list positions plus one, so they shift
 * whenever an earlier item is removed. Until init has set the file path, saves are skipped and
 * changes live only in memory.
 */
package com.selmefen.bfcrmod.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.TextFormatter;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class OpBulletinHandler {
	/**
	 * Pretty printing makes the saved JSON an indented array with one string per line.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final int ITEMS_PER_PAGE = 15;

	/**
	 * Order here is the display order, and an item's ID is its index plus one.
	 */
	private static List<String> bulletinItems = new ArrayList<>();

	/**
	 * Stays null until init runs, and save returns early while it is null.
	 */
	private static Path dataFile;

	/**
	 * A failure to create the directory is only logged, so load still runs and later saves may
	 * fail and be logged too.
	 */
	public static void init(MinecraftServer server) {
		Path serverDir = server.m_129843_(LevelResource.f_78182_);
		Path configDir = serverDir.resolve("serverconfig").resolve("bfcrr");
		try { Files.createDirectories(configDir); } catch (IOException e) { BetterForgeChat.LOGGER.error("Failed to create bulletin directory", e); }
		dataFile = configDir.resolve("bulletin.json");
		load();
	}

	/**
	 * A missing file gives an empty list, and so does JSON that Gson parses to null, such as an
	 * empty file.
	 */
	private static void load() {
		if (dataFile != null && Files.exists(dataFile)) {
			try {
				String json = Files.readString(dataFile);
				List<String> loaded = GSON.fromJson(json, new TypeToken<List<String>>(){}.getType());
				bulletinItems = loaded != null ? loaded : new ArrayList<>();
				BetterForgeChat.LOGGER.info("[OpBulletin] Loaded {} items", bulletinItems.size());
			} catch (Exception e) {
				BetterForgeChat.LOGGER.error("Failed to load bulletin", e);
				// The unreadable file is kept beside it, so the next save does not lose what it held.
				try { Files.copy(dataFile, dataFile.resolveSibling("bulletin.json.broken"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
				bulletinItems = new ArrayList<>();
			}
		} else {
			bulletinItems = new ArrayList<>();
		}
	}

	/**
	 * Rewrites the entire file from the list, and on a write error the in-memory change stays
	 * without being saved.
	 */
	private static void save() {
		if (dataFile == null) return;
		try { Files.writeString(dataFile, GSON.toJson(bulletinItems)); }
		catch (IOException e) { BetterForgeChat.LOGGER.error("Failed to save bulletin", e); }
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The requires check sits on the root literal, so it gates the listing, add and remove
		// branches alike; the bare command shows page 1.
		dispatcher.register(
			Commands.m_82127_("opbulletin")
				.requires(src -> src.m_6761_(2))
				.executes(ctx -> showBulletin(ctx, 1))
				.then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
					.executes(ctx -> showBulletin(ctx, IntegerArgumentType.getInteger(ctx, "page")))
				)
				.then(Commands.m_82127_("add")
					.then(Commands.m_82129_("text", StringArgumentType.greedyString())
						.executes(OpBulletinHandler::addItem)
					)
				)
				.then(Commands.m_82127_("remove")
					.then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
						.executes(OpBulletinHandler::removeItem)
					)
				)
		);
	}

	private static int showBulletin(CommandContext<CommandSourceStack> ctx, int page) {
		if (bulletinItems.isEmpty()) {
			ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6-----------Op Bulletin-----------"), false);
			ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7No items in the bulletin."), false);
			ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&7Use &e/opbulletin add <text> &7to add items."), false);
			ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6----------------------------------"), false);
			return 1;
		}

		// For example, 31 items give ceil(31 / 15.0) = 3 pages.
		int totalPages = (int) Math.ceil((double) bulletinItems.size() / ITEMS_PER_PAGE);
		// Too large a page is clamped to the last page, so with 3 pages a request for page 7 shows
		// page 3.
		if (page > totalPages) page = totalPages;
		if (page < 1) page = 1;

		// On page 3 of 31 items this gives start 30 and end min(45, 31) = 31, so only item 31 is
		// shown.
		int startIdx = (page - 1) * ITEMS_PER_PAGE;
		int endIdx = Math.min(startIdx + ITEMS_PER_PAGE, bulletinItems.size());

		ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&6-----------Op Bulletin-----------"), false);

		for (int i = startIdx; i < endIdx; i++) {
			String item = bulletinItems.get(i);
			int itemNum = i + 1; // Display ID starts from 1
			
			// The stored text goes through the formatter too, so colour codes inside an item are
			// rendered.
			MutableComponent line = TextFormatter.stringToFormattedText("&e" + itemNum + ". &r" + item);
			
			// Clicking suggests the remove command for this item
			MutableComponent clickableLine = line.m_130938_(style -> 
				style.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/opbulletin remove " + itemNum))
					.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
						TextFormatter.stringToFormattedText("&cClick to remove this item")))
			);
			ctx.getSource().m_288197_(() -> clickableLine, false);
		}

		// A copy that stays unchanged so the lambdas can capture it, since page was reassigned
		// above.
		int currentPage = page;
		
		MutableComponent footer = TextFormatter.stringToFormattedText("&6--------");
		
		// On the first page the left arrow is grey with no click action; the right arrow is
		// handled the same way on the last page.
		if (currentPage > 1) {
			MutableComponent leftArrow = TextFormatter.stringToFormattedText("&e&l[◄]");
			leftArrow = leftArrow.m_130938_(style -> 
				style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/opbulletin " + (currentPage - 1)))
					.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
						TextFormatter.stringToFormattedText("&7Previous page")))
			);
			footer = footer.m_7220_(leftArrow);
		} else {
			footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[◄]"));
		}
		
		// The centre shows position as current/total, for example 2/3.
		footer = footer.m_7220_(TextFormatter.stringToFormattedText("&6--&f" + currentPage + "/" + totalPages + "&6--"));
		
		if (currentPage < totalPages) {
			MutableComponent rightArrow = TextFormatter.stringToFormattedText("&e&l[►]");
			rightArrow = rightArrow.m_130938_(style -> 
				style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/opbulletin " + (currentPage + 1)))
					.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
						TextFormatter.stringToFormattedText("&7Next page")))
			);
			footer = footer.m_7220_(rightArrow);
		} else {
			footer = footer.m_7220_(TextFormatter.stringToFormattedText("&8[►]"));
		}
		
		footer = footer.m_7220_(TextFormatter.stringToFormattedText("&6--------"));
		
		// footer was reassigned several times, so the supplier gets a copy it can capture.
		MutableComponent finalFooter = footer;
		ctx.getSource().m_288197_(() -> finalFooter, false);

		return 1;
	}

	private static int addItem(CommandContext<CommandSourceStack> ctx) {
		String text = StringArgumentType.getString(ctx, "text");
		bulletinItems.add(text);
		save();

		// After an append the new item is last, so its ID equals the new list size.
		int itemNum = bulletinItems.size();
		ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&aAdded item #" + itemNum + " to bulletin: &r" + text), false);

		return 1;
	}

	private static int removeItem(CommandContext<CommandSourceStack> ctx) {
		int id = IntegerArgumentType.getInteger(ctx, "id");
		// The argument already enforces a minimum of 1, but the upper bound depends on the current
		// list size and is checked only here.
		if (id < 1 || id > bulletinItems.size()) {
			ctx.getSource().m_81352_(TextFormatter.stringToFormattedText("&cInvalid item ID. Use /opbulletin to see valid IDs."));
			return 0;
		}

		// Later items move down one place, so their IDs and any remove suggestions shown earlier
		// now point at different items.
		String removed = bulletinItems.remove(id - 1);
		save();

		ctx.getSource().m_288197_(() -> TextFormatter.stringToFormattedText("&cRemoved item #" + id + ": &r" + removed), false);

		return 1;
	}
}
