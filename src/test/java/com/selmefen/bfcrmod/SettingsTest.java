/*
 * Tests the /bfcrr motd commands, the word filters read from filters.json, the server TOML config,
 * reply summaries, and how TextFormatter turns colour codes into formatted parts. Config and
 * filter files are written into the temporary folder before a Console starts, because a start
 * reads them. Several tests then start a second Console on the same folder to see what a restart
 * keeps and how a broken file is handled. The formatting tests call TextFormatter directly and
 * inspect the formats set on each part.
 */
package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

class SettingsTest {
    @TempDir
    Path folder;

    /**
     * Every command built from this prefix is typed by Alice, who joins as op in each test that
     * uses it.
     */
    private static final String MOTD = "Alice: /bfcrr motd ";

    /** The id the chat line just sent carries in its click event. */
    private static long lastId(List<String> out) {
        // The replacement keeps only the digits captured after "/ans ", taken from the last
        // printed line, which must be a chat line.
        return Long.parseLong(out.get(out.size() - 1).replaceAll(".*\\{click SUGGEST_COMMAND /ans (\\d+) }.*", "$1"));
    }

    @Test
    void motdIsAddedEditedActivatedPreviewedAndSaved() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op");
        // The first line added is activated at once; the server's MOTD gets & codes turned into §
        // and <br> into a line break, while the echo drops the codes and keeps <br>.
        assertEquals(List.of("[Alice] Added MOTD at index 0: Hi<br>there", "[motd] §aHi\\n§lthere",
                "[Alice] Automatically activated and applied."), console.run(MOTD + "add &aHi<br>&lthere"));
        assertEquals(List.of("[Alice] Added MOTD at index 1: two"), console.run(MOTD + "add two"));
        List<String> list = console.run(MOTD + "list");
        assertEquals("[Alice] --------- MOTD List (Page 1/1) ---------", list.get(0));
        // The ▶ marks index 0 as the active line, and the click suggests a set command carrying
        // the raw, unformatted text.
        assertTrue(list.get(1).startsWith("[Alice] ▶ 0: Hi there {click SUGGEST_COMMAND /bfcrr motd set 0 &aHi<br>&lthere}"));
        assertTrue(list.get(2).contains("[Activate] {click RUN_COMMAND /bfcrr motd activate 1}"));
        assertEquals(4, list.size());
        // Editing a line that is not active leaves the server's MOTD alone; editing the active one applies it.
        assertEquals(List.of("[Alice] Updated MOTD at index 1: Two"), console.run(MOTD + "set 1 &bTwo"));
        assertEquals(List.of("[Alice] Updated MOTD at index 0: one", "[motd] one", "[Alice] Applied changes to server."),
                console.run(MOTD + "set 0 one"));
        // Activating applies the line to the server before the confirmation is printed.
        assertEquals(List.of("[motd] §bTwo", "[Alice] Activated and applied MOTD #1: Two"), console.run(MOTD + "activate 1"));
        assertEquals(List.of("[Alice] --- MOTD Preview #1 ---", "[Alice] Two", "[Alice] --------------------------",
                "[Alice] Raw: Two"), console.run(MOTD + "preview 1"));
        assertEquals(List.of("[motd] §bTwo", "[Alice] Applied current MOTD to server."), console.run(MOTD + "apply"));
        // Both sides are parsed as JSON so that layout does not matter; the saved lines keep their
        // raw & codes.
        assertEquals(JsonParser.parseString("{\"motdLines\":[\"one\",\"&bTwo\"],\"activeIndex\":1}"),
                JsonParser.parseString(Files.readString(console.data("motd.json"))));
        // A file that can't be read is kept beside the one the next change writes.
        Files.writeString(console.data("motd.json"), "{\"motdLines\":[\"one\",");
        // The new Console meets the unreadable motd.json; the add then writes a fresh file and the
        // old content survives as motd.json.broken.
        new Console(folder).run("join Alice op", MOTD + "add three");
        assertEquals("{\"motdLines\":[\"one\",", Files.readString(console.data("motd.json.broken")));
    }

    @Test
    void motdPagingIndexChecksRemovalClearAndPermission() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op", "join Bob");
        for (int i = 0; i < 6; i++) {
            console.run(MOTD + "add m" + i);
        }
        // Five a page; a page past the end shows the last one.
        List<String> page2 = console.run(MOTD + "list 9");
        assertEquals("[Alice] --------- MOTD List (Page 2/2) ---------", page2.get(0));
        // Index 5 is not active, so two spaces stand where the ▶ would be.
        assertTrue(page2.get(1).startsWith("[Alice]   5: m5 "));
        assertEquals("[Alice] [← Prev]  {click RUN_COMMAND /bfcrr motd list 1} {hover Previous page}", page2.get(2));
        assertEquals(4, page2.size());
        List<String> page1 = console.run(MOTD + "list");
        // Page 1 has eight lines: the header, five entries, the next link at index 6 and one line
        // after it.
        assertEquals(8, page1.size());
        assertEquals("[Alice] [Next →] {click RUN_COMMAND /bfcrr motd list 2} {hover Next page}", page1.get(6));

        String invalid = "[Alice] Invalid index. Use /bfcrr motd list to see valid indices.";
        // Index 6 equals the number of lines, so it is the first index out of range.
        assertEquals(List.of(invalid), console.run(MOTD + "activate 6"));
        assertEquals(List.of(invalid), console.run(MOTD + "set 6 x"));
        assertEquals(List.of(invalid), console.run(MOTD + "remove 6"));
        assertEquals(List.of("[Alice] Invalid index."), console.run(MOTD + "preview 6"));
        // Removing the active last line goes back to 0 and applies it; removing a line after the active one applies nothing.
        console.run(MOTD + "activate 5");
        // Index 5 was active and last, so its removal sets index 0 active and applies m0.
        assertEquals(List.of("[Alice] Removed MOTD: m5", "[motd] m0"), console.run(MOTD + "remove 5"));
        // The lines are now m0 to m4 with 0 active; removing 3 comes after the active line and
        // leaves the server's MOTD alone.
        assertEquals(List.of("[Alice] Removed MOTD: m3"), console.run(MOTD + "remove 3"));

        // Removing a line before the active one keeps that line active.
        console.run(MOTD + "activate 2", MOTD + "remove 0");
        // After activating 2 (m2) and removing 0, m2 moves to index 1 and is still the active
        // line.
        assertEquals("[motd] m2", console.run(MOTD + "apply").get(0));
        // m1, m2 and m4 remained, hence the count of 3.
        assertEquals(List.of("[Alice] Cleared 3 MOTD(s)."), console.run(MOTD + "clear"));
        assertEquals(List.of("[Alice] No MOTD configured. Use /bfcrr motd add <text> first."), console.run(MOTD + "apply"));
        assertEquals(List.of("[Alice] No MOTDs configured. Use /bfcrr motd add <text> to add one."), console.run(MOTD + "list"));
        // Clearing also resets the active index to 0.
        assertEquals(JsonParser.parseString("{\"motdLines\":[],\"activeIndex\":0}"),
                JsonParser.parseString(Files.readString(console.data("motd.json"))));
        // After a clear the next line added is activated again.
        assertEquals("[motd] new", console.run(MOTD + "add new").get(1));

        // Bob is not op, so the motd subcommands are unknown to him.
        assertEquals(List.of("[Bob] Unknown or incomplete command: bfcrr motd add bob"), console.run("Bob: /bfcrr motd add bob"));
        assertEquals(List.of("[Bob] Unknown or incomplete command: bfcrr motd clear"), console.run("Bob: /bfcrr motd clear"));
    }

    @Test
    void wordFiltersFromTheFileRewriteChatLines() throws Exception {
        Path dir = Files.createDirectories(folder.resolve("world/serverconfig/bfcrr"));
        // The replacements "$1\x" and "$0" come out literally in chat, so no regex group reference
        // or escape in a replacement is applied.
        Files.writeString(dir.resolve("filters.json"), "{"
                + "\"a\":{\"wordToFilter\":\"darn\",\"replacement\":\"$1\\\\x\",\"caseSensitive\":false},"
                + "\"b\":{\"wordToFilter\":\"Heck\",\"replacement\":\"h*ck\",\"caseSensitive\":true},"
                + "\"c\":{\"wordToFilter\":\"bad\",\"replacement\":\"$0\",\"caseSensitive\":true}}");
        Console console = new Console(folder);
        console.run("join Cara", "join Dan");
        // Rule a is case-insensitive and catches DARN and Darn; rules b and c are case-sensitive,
        // so "heck" and "BAD" pass through unchanged.
        List<String> out = console.run("Cara: DARN Heck heck bad BAD Darn");
        assertEquals("[Cara] Cara: $1\\x h*ck heck $0 BAD $1\\x {click SUGGEST_COMMAND /ans " + lastId(out)
                + " } {hover Click to reply}", out.get(0));
        assertTrue(out.get(1).startsWith("[Dan] Cara: $1\\x h*ck heck $0 BAD $1\\x {click"));
        // A file that can't be read leaves chat unfiltered, and the server still starts.
        Files.writeString(dir.resolve("filters.json"), "{\"a\":");
        // With the broken filters file, "darn" reaches chat as typed.
        assertTrue(new Console(folder).run("join Cara", "Cara: darn").get(0).startsWith("[Cara] Cara: darn {click"));
    }

    @Test
    void serverConfigIsWrittenAndSwitchesFeaturesAndFormatsAtTheNextStart() throws Exception {
        Path toml = folder.resolve("world/serverconfig/bfcrr-server.toml");
        // Starting a Console with no config writes the default TOML, whose entries the loop below
        // checks.
        new Console(folder);
        String defaults = Files.readString(toml);
        for (String entry : List.of("enableAdminChat = true", "enableMessagingSystem = true", "replySummaryLength = 30",
                "replyHeaderFormat = \"&7$replier &8replied to &7$original_sender&8: &7&o$summary\"")) {
            assertTrue(defaults.contains(entry), entry);
        }
        // This turns off admin chat and messaging, sets the summary length to 0 and gives a header
        // format without colour codes.
        Files.writeString(toml, defaults.replace("enableAdminChat = true", "enableAdminChat = false")
                .replace("enableMessagingSystem = true", "enableMessagingSystem = false")
                .replace("replySummaryLength = 30", "replySummaryLength = 0")
                .replace("&7$replier &8replied to &7$original_sender&8: &7&o$summary", "&e$summary &7<- $replier to $original_sender"));
        Console second = new Console(folder);
        // Completing "/" for the op Erin lists no ac, msg, tell or r, since both features are now
        // off.
        assertEquals(List.of("[Erin tab] say give gamemode setblock toggle textannouncement commandannouncement "
                + "titleannouncement banned ans opbulletin bfcrr"), second.run("join Erin op", "join Finn", "tab Erin /"));
        assertEquals(List.of("[Erin] Unknown or incomplete command: ac hi"), second.run("Erin: /ac hi"));
        assertEquals(List.of("[Finn] Unknown or incomplete command: msg Erin hi"), second.run("Finn: /msg Erin hi"));
        String text = "this original message is longer than thirty characters";
        long id = lastId(second.run("Finn: " + text));
        // With length 0 the summary here is the whole text, and the & codes of the header format
        // do not appear in the printed text.
        assertEquals("[Erin] " + text + " <- Erin to Finn", second.run("Erin: /ans " + id + " yes").get(0));

        // A length out of range falls back to the default of 30.
        Files.writeString(toml, Files.readString(toml).replace("replySummaryLength = 0", "replySummaryLength = 300"));
        Console third = new Console(folder);
        third.run("join Erin", "join Finn");
        id = lastId(third.run("Finn: " + text));
        assertEquals("[Erin] " + text.substring(0, 30) + " <- Erin to Finn", third.run("Erin: /ans " + id + " yes").get(0));
    }

    @Test
    void replySummaryDropsReplyPrefixAndColourCodesBeforeTruncating() {
        Console console = new Console(folder);
        console.run("join Gina", "join Hugo");
        long id = lastId(console.run("Gina: first"));
        // The reply is stored as "[Reply to Gina] &a..."; its summary loses the prefix and the codes, then is cut to 30.
        id = lastId(console.run("Hugo: /ans " + id + " &aabcdefghij&lklmnopqrst§cuvwxyz0123456789"));
        assertEquals("[Gina] Gina replied to Hugo: abcdefghijklmnopqrstuvwxyz0123", console.run("Gina: /ans " + id + " ok").get(0));
        // An unknown pair stays; a bare prefix with nothing after it stays too.
        id = lastId(console.run("Hugo: &zx"));
        assertEquals("[Gina] Gina replied to Hugo: &zx", console.run("Gina: /ans " + id + " ok").get(0));
        // The text is only the bare "[Reply to Gina]", and the summary keeps it whole.
        id = lastId(console.run("Hugo: [Reply to Gina]"));
        assertEquals("[Gina] Gina replied to Hugo: [Reply to Gina]", console.run("Gina: /ans " + id + " ok").get(0));
    }

    private static List<EnumSet<ChatFormatting>> formats(MutableComponent text) {
        // Each element of the list m_7360_ returns is cast to MutableComponent and its style's
        // formats are copied into an EnumSet, giving one set per part in order.
        return text.m_7360_().stream().map(c -> EnumSet.copyOf(((MutableComponent) c).m_7383_().formats())).toList();
    }

    private static EnumSet<ChatFormatting> set(ChatFormatting... f) {
        // EnumSet.of needs a first element, so the empty case uses noneOf; passing f again as the
        // rest repeats f[0], which a set ignores.
        return f.length == 0 ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.of(f[0], f);
    }

    @Test
    void colourCodesBecomeFormattedParts() {
        // The uppercase §C counts as red, and a colour code ends the bold that "&l" added to
        // green; "&r" gives a part with no formats.
        MutableComponent text = TextFormatter.stringToFormattedText("&aGreen &lbold§Cred&oit&rplain");
        assertEquals("Green boldreditplain", text.getString());
        assertEquals(List.of(set(ChatFormatting.GREEN), set(ChatFormatting.GREEN, ChatFormatting.BOLD), set(ChatFormatting.RED),
                set(ChatFormatting.RED, ChatFormatting.ITALIC), set()), formats(text));
        // Unknown pairs and a trailing & stay as typed.
        assertEquals("&zno & code&", TextFormatter.stringToFormattedText("&zno & code&").getString());

        // With colours off and styles on, "&a" and "&r" stay as text while "&l" still applies, so
        // "B&rC" is one bold part after a plain "&aA".
        MutableComponent noColours = TextFormatter.stringToFormattedText("&aA&lB&rC", false, true, null);
        assertEquals("&aAB&rC", noColours.getString());
        assertEquals(List.of(set(), set(ChatFormatting.BOLD)), formats(noColours));
        // With colours on and styles off, "&l" stays as text inside one green part "A&lB".
        MutableComponent noStyles = TextFormatter.stringToFormattedText("&aA&lB", true, false, null);
        assertEquals("A&lB", noStyles.getString());
        assertEquals(List.of(set(ChatFormatting.GREEN)), formats(noStyles));
    }
}
