/*
 * Tests the banned items feature through Console. It checks banning the held item, the paged list,
 * removing and clearing, and the scan intervals kept in banned_config.json. It also checks that
 * banned stacks are taken from survival players by command and by the periodic scan, that banned
 * blocks cannot be placed, and that banned blocks near survival players are removed. Each test
 * starts from a fresh temp folder, and some write the ban file or the toml first and then start a
 * new Console to read it back.
 */
package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraftforge.registries.ForgeRegistries;

class BannedTest {
    @TempDir
    Path folder;

    /** A console on a world whose ban list holds these records. */
    private Console withBans(String json) throws Exception {
        // The folder is made and the file written before Console is created, so the records are
        // there when the server starts and loads them.
        Files.createDirectories(folder.resolve("world/serverconfig/bfcrr"));
        Files.writeString(folder.resolve("world/serverconfig/bfcrr/banned_items.json"), "{" + json + "}");
        return new Console(folder);
    }

    private static ServerPlayer player(Console console, String name) {
        // Looks the player up by name in the running server's player list so the test can inspect
        // their items.
        return console.server.m_6846_().m_11255_(name);
    }

    private static String block(Console console, int x, int y, int z) {
        // Returns the registry id of the block at the position as text, e.g. "minecraft:air".
        return ForgeRegistries.BLOCKS.getKey(console.server.m_129783_().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString();
    }

    @Test
    void addBansTheHeldItemAndTakesItFromASurvivalAdder() throws Exception {
        Console console = new Console(folder);
        // Banning requires a held item, so an empty hand is refused with no other output.
        assertEquals(List.of("[Ann] You must be holding an item to ban it"), console.run("join Ann op", "Ann: /banned add x"));
        console.run("/give Ann tnt 3");
        // A survival adder gets the ban details and then loses the banned stack. All three TNT go,
        // and the hand is empty afterwards.
        assertEquals(List.of("[Ann] Banned item: TNT", "[Ann] Description: Too explosive", "[Ann] ID: minecraft:tnt",
                "[Ann] Banned by: Ann", "[Ann] Removed banned item: TNT x3"), console.run("Ann: /banned add Too explosive"));
        assertTrue(player(console, "Ann").m_21205_().m_41619_());
        // The saved record is pretty-printed JSON keyed by the item id. bannedAt is a number
        // written at add time, so the pattern accepts any digits.
        assertTrue(Files.readString(console.data("banned_items.json")).matches("(?s)\\{\\s+\"minecraft:tnt\": \\{\\s+\"name\": \"TNT\","
                + "\\s+\"description\": \"Too explosive\",\\s+\"bannedBy\": \"Ann\",\\s+\"bannedAt\": \\d+\\s+}\\s+}"));
        // A creative adder updates the ban and keeps the item.
        console.run("/give Ann tnt 2", "/gamemode creative Ann");
        // Adding an id that is already banned reports an update with the new description. A
        // creative adder loses nothing, so 2 TNT stay in hand.
        assertEquals(List.of("[Ann] Updated banned item: TNT", "[Ann] Description: Loud", "[Ann] ID: minecraft:tnt",
                "[Ann] Banned by: Ann"), console.run("Ann: /banned add Loud"));
        assertEquals(2, player(console, "Ann").m_21205_().m_41613_());
    }

    @Test
    void listShowsSevenPerPageWithDetailsAndASuggestedRemove() throws Exception {
        // Builds eight records. The first has only a name and a bannedAt of 0, so its hover shows
        // the defaults for the missing fields.
        StringBuilder json = new StringBuilder("\"x:plain\":{\"name\":\"Plain\",\"bannedAt\":0}");
        for (int i = 1; i <= 7; i++) {
            json.append(",\"x:i").append(i).append("\":{\"name\":\"I").append(i)
                    .append("\",\"description\":\"d").append(i).append("\",\"bannedBy\":\"Op\",\"bannedAt\":0}");
        }
        Console console = withBans(json.toString());
        List<String> one = console.run("join Bea", "Bea: /banned");
        List<String> two = console.run("Bea: /banned 2");
        // Seven entries per page with two lines each: the first page is the header, 14 entry
        // lines, the footer at index 15 and one more line, 17 in all. Page two holds the eighth
        // entry with the header, footer and last line, 5 in all.
        assertEquals(17, one.size());
        assertEquals(5, two.size());
        assertEquals("[Bea] ━━━━━━━━ Banned Items (8) ━━━━━━━━", one.get(0));
        assertEquals("[Bea] ━━━━[◄]━━1/2━━[►] {click RUN_COMMAND /banned 2} {hover Next page}━━━━", one.get(15));
        assertEquals("[Bea] ━━━━[◄] {click RUN_COMMAND /banned 1} {hover Previous page}━━2/2━━[►]━━━━", two.get(3));
        // A page past the end shows the last page.
        assertEquals(two, console.run("Bea: /banned 9"));
        // Every record is on one of the two pages, each as a name line and a description line.
        List<String> entries = new ArrayList<>(one.subList(1, 15));
        entries.addAll(two.subList(1, 3));
        // The hover date is formatted the same way from bannedAt 0 in the local time zone, so the
        // expected text matches in any zone.
        String date = new SimpleDateFormat("MMM d, yyyy h:mm a").format(new Date(0));
        String hover = " {hover d3\\n\\nBanned by: Op\\nDate: " + date + "\\nID: x:i3}";
        assertTrue(entries.contains("[Bea] I3 {click SUGGEST_COMMAND /banned remove x:i3}" + hover));
        assertTrue(entries.contains("[Bea]   → d3" + hover));
        String plain = " {hover No description\\n\\nBanned by: Unknown\\nDate: " + date + "\\nID: x:plain}";
        assertTrue(entries.contains("[Bea] Plain {click SUGGEST_COMMAND /banned remove x:plain}" + plain));
        // Only the name lines carry a remove suggestion. Eight distinct ones show that every
        // record appears once across the two pages, whatever its order.
        assertEquals(8, entries.stream().filter(l -> l.contains("{click SUGGEST_COMMAND /banned remove x:")).distinct().count());
    }

    @Test
    void removeAndClearChangeTheSavedListAndNonOpsAreRefused() throws Exception {
        Console console = withBans("\"minecraft:tnt\":{\"name\":\"TNT\"},\"minecraft:stone\":{\"name\":\"Stone\"},"
                + "\"minecraft:apple\":{\"name\":\"Apple\"}");
        console.run("join Cid op", "join Dan", "/give Dan apple");
        for (String cmd : List.of("add x", "remove apple", "clear", "scantime", "scantimeblocks set 5", "scan")) {
            // The op-only subcommands are hidden from a non-op, so the word fails as a page number.
            assertEquals(List.of("[Dan] Invalid integer '" + cmd.split(" ")[0] + "'"), console.run("Dan: /banned " + cmd));
        }
        assertEquals("[Dan] ━━━━━━━━ Banned Items (3) ━━━━━━━━", console.run("Dan: /banned").get(0));
        // Dan still holds the one banned apple after these commands.
        assertEquals(1, player(console, "Dan").m_21205_().m_41613_());
        assertEquals(List.of("[Cid] Unbanned item: TNT"), console.run("Cid: /banned remove minecraft:tnt"));
        assertEquals(List.of("[Cid] Item not found in ban list: minecraft:tnt"), console.run("Cid: /banned remove minecraft:tnt"));
        assertEquals(List.of("[Cid] Item not found in ban list: mod:stone"), console.run("Cid: /banned remove mod:stone"));
        assertTrue(console.run("Cid: /banned remove stone").get(0).startsWith("[Cid] Unbanned item: "));
        // The remaining record is saved with only the fields it has, plus a bannedAt of 0 that the
        // original record lacked.
        assertEquals("{\n  \"minecraft:apple\": {\n    \"name\": \"Apple\",\n    \"bannedAt\": 0\n  }\n}",
                Files.readString(console.data("banned_items.json")));
        // clear reports how many records it removed and leaves an empty object in the file. A
        // second clear on the empty list says so instead.
        assertEquals(List.of("[Cid] Cleared 1 items from ban list"), console.run("Cid: /banned clear"));
        assertEquals("{}", Files.readString(console.data("banned_items.json")));
        assertEquals(List.of("[Cid] Ban list is already empty"), console.run("Cid: /banned clear"));
        // A file that can't be read is kept beside the one the next change writes.
        Files.writeString(console.data("banned_items.json"), "{\"minecraft:tnt\":");
        new Console(folder).run("join Cid op", "/give Cid apple", "Cid: /banned add a");
        assertEquals("{\"minecraft:tnt\":", Files.readString(console.data("banned_items.json.broken")));
    }

    @Test
    void scanIntervalsAreShownSetAndKeptOverARestart() throws Exception {
        Console console = new Console(folder);
        // The defaults are 100 ticks for the item scan and 200 for the block scan, shown as
        // seconds at 20 ticks per second.
        assertEquals(List.of("[Eve] Current scan interval: 100 ticks (5.0 seconds)",
                "[Eve] Use /banned scantime set <ticks> to change",
                "[Eve] Current block scan interval: 200 ticks (10.0 seconds)",
                "[Eve] Use /banned scantimeblocks set <ticks> to change"),
                console.run("join Eve op", "Eve: /banned scantime", "Eve: /banned scantimeblocks"));
        // Time is shown as seconds when short, with "second" singular for 20 ticks, and as minutes
        // and seconds when longer: 1500 ticks is 75 s, shown as "1m 15s".
        assertEquals(List.of("[Eve] Set scan interval to 20 ticks (1.0 second)", "[Eve] Players will be scanned every 1.0 second",
                "[Eve] Set block scan interval to 1500 ticks (1m 15s)", "[Eve] Nearby blocks will be scanned every 1m 15s"),
                console.run("Eve: /banned scantime set 20", "Eve: /banned scantimeblocks set 1500"));
        assertEquals("{\n  \"scanIntervalTicks\": 20,\n  \"blockScanIntervalTicks\": 1500\n}",
                Files.readString(console.data("banned_config.json")));
        // A fresh Console restarts the server from the same folder. Each view prints two lines, so
        // indexes 0 and 2 hold the two reloaded values.
        List<String> out = new Console(folder).run("join Eve op", "Eve: /banned scantime", "Eve: /banned scantimeblocks");
        assertEquals(List.of("[Eve] Current scan interval: 20 ticks (1.0 second)",
                "[Eve] Current block scan interval: 1500 ticks (1m 15s)"), List.of(out.get(0), out.get(2)));
    }

    @Test
    void scanTakesBannedItemsFromOnesOwnInventoryButNotInCreative() throws Exception {
        Console console = withBans("\"minecraft:tnt\":{\"name\":\"TNT\"}");
        console.run("join Fay op", "/give Fay tnt 2", "/give Fay stone", "/give Fay tnt");
        // The second /give of TNT joins the first stack, so the scan reports 3 in total. Stone
        // stays in slot 1, showing that the other slots are not moved.
        assertEquals(List.of("[Fay] Scanning for banned items...", "[Fay] Removed banned item: TNT x3"), console.run("Fay: /banned scan"));
        assertEquals(List.of("[Fay] Scanning for banned items...", "[Fay] No banned items found"), console.run("Fay: /banned scan"));
        assertEquals("Stone", player(console, "Fay").m_150109_().m_8020_(1).m_41786_().getString());
        console.run("/give Fay tnt", "/gamemode creative Fay");
        // In creative the scan is skipped entirely, and the TNT stays.
        assertEquals(List.of("[Fay] You are in creative mode - scan skipped"), console.run("Fay: /banned scan"));
        assertEquals(1, player(console, "Fay").m_21205_().m_41613_());
    }

    @Test
    void periodicScanTakesBannedStacksFromInventoryCursorAndChestOfSurvivalPlayers() throws Exception {
        Console console = withBans("\"minecraft:tnt\":{\"name\":\"TNT\"},\"minecraft:ender_pearl\":{\"name\":\"Ender Pearl\"}");
        // A 5-tick interval at 20 ticks per second is 0.25 s. The waits of 0.2 s and then 0.05 s
        // check that the scan does not run early and does run at the interval.
        console.run("join Gus op", "join Hal", "join Ivy", "Gus: /banned scantime set 5");
        // "chest" and "carry" are Console steps that put TNT in a chest Hal has open and on his
        // cursor. With the inventory, that makes 2 + 1 + 8 + 4 = 15 TNT.
        console.run("/give Hal tnt 2", "/give Hal stone 5", "/give Hal tnt", "/give Hal ender_pearl 4",
                "chest Hal tnt 8", "carry Hal tnt 4", "/give Ivy tnt", "/gamemode creative Ivy");
        assertEquals(List.of(), console.run("wait 0.2"));
        List<String> out = console.run("wait 0.05");
        // Each item type gets one message. Their order is not fixed, so they are compared as a set
        // and the size check rules out extra lines.
        assertEquals(Set.of("[Hal] Removed banned item: TNT x15", "[Hal] Removed banned item: Ender Pearl x4"), Set.copyOf(out));
        assertEquals(2, out.size());
        ServerPlayer hal = player(console, "Hal");
        assertTrue(hal.f_36096_.m_142621_().m_41619_());
        // The chest is reached through slot 0 of the menu Hal has open.
        Container chest = hal.f_36096_.slots.get(0).container;
        for (int i = 0; i < chest.m_6643_(); i++) {
            assertTrue(chest.m_8020_(i).m_41619_());
        }
        // Hal's 5 stone in slot 1 are untouched, and creative Ivy keeps her TNT.
        assertEquals(5, hal.m_150109_().m_8020_(1).m_41613_());
        assertEquals(1, player(console, "Ivy").m_21205_().m_41613_());
    }

    @Test
    void survivalPlayerCannotPlaceABannedBlockButACreativeOneCan() throws Exception {
        Console console = new Console(folder);
        // Jo bans obsidian while holding it and then switches to creative. Kim stays in survival.
        console.run("join Jo op", "join Kim", "/give Jo obsidian", "Jo: /banned add no portals", "/gamemode creative Jo");
        // "place" is a Console step that has the player place the named block at 1 64 0. Kim's
        // banned block is refused with a message, and that spot stays air.
        assertEquals(List.of("[Kim] You cannot place banned block: Obsidian"), console.run("place Kim obsidian"));
        assertEquals("minecraft:air", block(console, 1, 64, 0));
        assertEquals(List.of(), console.run("place Kim stone"));
        assertEquals("minecraft:stone", block(console, 1, 64, 0));
        // The creative Jo places obsidian on the same spot without a message.
        assertEquals(List.of(), console.run("place Jo obsidian"));
        assertEquals("minecraft:obsidian", block(console, 1, 64, 0));
    }

    @Test
    void blockScanRemovesTenBannedBlocksNearSurvivalPlayersAtTheBlockInterval() throws Exception {
        Console console = new Console(folder);
        console.run("join Lu op", "join Max", "/give Lu obsidian", "Lu: /banned add no portals", "/gamemode creative Lu",
                "Lu: /banned scantime set 1000", "Lu: /banned scantimeblocks set 7");
        // The radius of 5 covers all 11 blocks on this row, corners included, plus the one at 0 59
        // -5, so 12 are in range. The blocks at x = 6 and y = 70 lie one step outside.
        for (int x = -5; x <= 5; x++) {
            console.run("/setblock " + x + " 64 5 obsidian");
        }
        console.run("/setblock 0 59 -5 obsidian", "/setblock 6 64 0 obsidian", "/setblock 0 70 0 obsidian", "/setblock 1 64 0 stone");
        assertEquals(List.of(), console.run("wait 0.3"));
        // The scan removes at most 10 blocks at a time, so the first run after 0.35 s takes 10 of
        // the 12. The next run at the following interval takes the other 2.
        assertEquals(List.of("[Max] Removed 10 banned block(s) near you."), console.run("wait 0.05"));
        assertEquals(List.of("[Max] Removed 2 banned block(s) near you."), console.run("wait 0.35"));
        // Two removed spots stay air, the two out-of-range obsidian blocks stay, and the stone is
        // never touched.
        assertEquals("minecraft:air minecraft:air minecraft:obsidian minecraft:obsidian minecraft:stone", String.join(" ",
                block(console, -5, 64, 5), block(console, 0, 59, -5), block(console, 6, 64, 0), block(console, 0, 70, 0), block(console, 1, 64, 0)));
        // The radius is read from the settings.
        Path toml = folder.resolve("world/serverconfig/bfcrr-server.toml");
        // The toml is edited while no server reads it, and then a new Console starts. The radius
        // comes from the file, set to 2 here.
        Files.writeString(toml, Files.readString(toml).replace("bannedBlockScanRadius = 5", "bannedBlockScanRadius = 2"));
        console = new Console(folder);
        console.run("join Max", "/setblock 2 62 0 obsidian", "/setblock 0 64 3 obsidian");
        // With a radius of 2, the block two below at 2 62 0 is removed, while 0 64 3, three away
        // along z, stays.
        assertEquals(List.of("[Max] Removed 1 banned block(s) near you."), console.run("wait 0.35"));
        assertEquals("minecraft:obsidian", block(console, 0, 64, 3));
    }
}
