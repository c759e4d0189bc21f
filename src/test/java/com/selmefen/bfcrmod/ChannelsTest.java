/*
 * Tests the op bulletin, the /msg, /tell and /r private messages, private chat mode and admin chat
 * by feeding scripted join, leave, chat and command lines to a Console and comparing the printed
 * lines exactly. Each test starts a Console on its own temporary folder. The helpers strip Discord
 * lines and build the expected output of a public line or a private message. Order inside a test
 * matters because each line changes state that later lines read: who last messaged whom, the
 * current private partner and admin mode.
 */
package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ops' bulletin, private messages and admin chat. The private-chat and admin-chat state is
 * static and keyed by the name's UUID, so each method uses its own player names.
 */
class ChannelsTest {
    /**
     * JUnit gives each test a fresh empty directory, so files such as bulletin.json saved by one
     * test never reach another.
     */
    @TempDir
    Path folder;

    /** Runs the lines, leaving out the Discord hide/unhide lines (tested elsewhere). */
    private static List<String> run(Console console, String... lines) {
        // The filter keeps the order of the remaining lines, so the subList offsets used by the
        // tests count only chat and command output.
        return console.run(lines).stream().filter(line -> !line.startsWith("[discord]")).toList();
    }

    /** Asserts that the player's chat line went as a public, replyable line to each viewer in turn. */
    private static void assertPublic(List<String> out, String from, String text, String... viewers) {
        // The size check comes first so that a missing or extra recipient fails with the whole
        // output in the message rather than with an index error in the loop.
        assertEquals(viewers.length, out.size(), out.toString());
        for (int i = 0; i < viewers.length; i++) {
            // Only the part up to "/ans " is compared, because the message id after it is assigned
            // by the server and differs from line to line.
            assertTrue(out.get(i).startsWith("[" + viewers[i] + "] " + from + ": " + text + " {click SUGGEST_COMMAND /ans "), out.toString());
        }
    }

    /**
     * Builds the three lines one private message prints, in order: the recipient's line with a
     * click that suggests messaging the sender back, a pickup sound for the recipient, then the
     * sender's echo with a click that suggests messaging the recipient; for example pm("Max",
     * "Nia", "hi") starts with "[Nia] Max -> me: hi".
     */
    private static List<String> pm(String from, String to, String text) {
        return List.of("[" + to + "] " + from + " -> me: " + text + " {click SUGGEST_COMMAND /msg " + from + " } {hover Click to message " + from + "}",
                "[" + to + " sound] minecraft:entity.experience_orb.pickup",
                "[" + from + "] me -> " + to + ": " + text + " {click SUGGEST_COMMAND /msg " + to + " } {hover Click to message " + to + "}");
    }

    @Test
    void bulletinItemsAreAddedListedRemovedAndSaved() throws Exception {
        Console console = new Console(folder);
        // "&a" is a colour code, so the echo of the first item shows "restart at noon" without it.
        List<String> out = console.run("join Ann op", "Ann: /opbulletin add restart &aat noon", "Ann: /opbulletin add backup",
                "Ann: /opbulletin remove 1", "Ann: /opbulletin");
        // Once item #1 is removed, "backup" is renumbered to 1, and its remove click uses the new
        // number.
        assertEquals(List.of("[Ann] Added item #1 to bulletin: restart at noon", "[Ann] Added item #2 to bulletin: backup",
                "[Ann] Removed item #1: restart at noon",
                "[Ann] -----------Op Bulletin-----------",
                "[Ann] 1. backup {click SUGGEST_COMMAND /opbulletin remove 1} {hover Click to remove this item}",
                "[Ann] --------[◄]--1/1--[►]--------"), out);
        // Whitespace is stripped so the file's layout does not matter; only the one remaining item
        // is saved, as a JSON array of strings.
        assertEquals("[\"backup\"]", Files.readString(console.data("bulletin.json")).replaceAll("\\s", ""));
    }

    @Test
    void bulletinPagesClampAndBadInputIsRefused() {
        Console console = new Console(folder);
        assertEquals(List.of("[Ann] -----------Op Bulletin-----------", "[Ann] No items in the bulletin.",
                "[Ann] Use /opbulletin add <text> to add items.", "[Ann] ----------------------------------"),
                console.run("join Ann op", "join Ben", "Ann: /opbulletin"));
        // 31 items at 15 a page make three pages: 1 to 15, 16 to 30, and 31 alone.
        String[] adds = new String[31];
        for (int i = 0; i < 31; i++) adds[i] = "Ann: /opbulletin add n" + (i + 1);
        console.run(adds);

        List<String> page = console.run("Ann: /opbulletin");
        // 17 lines are the header, 15 items and the footer, so index 15 is item 15 and index 16 is
        // the footer.
        assertEquals(17, page.size());
        assertEquals("[Ann] 15. n15 {click SUGGEST_COMMAND /opbulletin remove 15} {hover Click to remove this item}", page.get(15));
        // On the first page only the next arrow carries a click; the previous arrow is plain text.
        assertEquals("[Ann] --------[◄]--1/3--[►] {click RUN_COMMAND /opbulletin 2} {hover Next page}--------", page.get(16));
        page = console.run("Ann: /opbulletin 2");
        // Index 1 is the first item after the header, so page 2 starts at item 16.
        assertEquals("[Ann] 16. n16 {click SUGGEST_COMMAND /opbulletin remove 16} {hover Click to remove this item}", page.get(1));
        assertEquals("[Ann] --------[◄] {click RUN_COMMAND /opbulletin 1} {hover Previous page}--2/3--"
                + "[►] {click RUN_COMMAND /opbulletin 3} {hover Next page}--------", page.get(16));
        // A page past the end shows the last page, here only item 31.
        assertEquals(List.of("[Ann] -----------Op Bulletin-----------",
                "[Ann] 31. n31 {click SUGGEST_COMMAND /opbulletin remove 31} {hover Click to remove this item}",
                "[Ann] --------[◄] {click RUN_COMMAND /opbulletin 2} {hover Previous page}--3/3--[►]--------"),
                console.run("Ann: /opbulletin 9"));

        // 32 passes the argument parser but is beyond the 31 items, so the command's own check
        // refuses it; 0 is stopped earlier by the argument's lower bound of 1, with the parser's
        // message.
        assertEquals(List.of("[Ann] Invalid item ID. Use /opbulletin to see valid IDs."), console.run("Ann: /opbulletin remove 32"));
        assertEquals(List.of("[Ann] Integer must not be less than 1, found 0"), console.run("Ann: /opbulletin remove 0"));
        // Ben joined without op, so both forms of the command are reported as unknown to him.
        assertEquals(List.of("[Ben] Unknown or incomplete command: opbulletin add x",
                "[Ben] Unknown or incomplete command: opbulletin"), console.run("Ben: /opbulletin add x", "Ben: /opbulletin"));
    }

    @Test
    void msgReachesTheTargetAndReplyAnswersTheLastSender() {
        Console console = new Console(folder);
        console.run("join Max", "join Nia", "join Oli");
        // "$sender" reaches Nia unchanged, so message text is not treated as a template.
        assertEquals(pm("Max", "Nia", "hi there $sender"), run(console, "Max: /msg Nia hi there $sender"));
        // Nia's /r goes to Max because Max was the last to message her.
        assertEquals(pm("Nia", "Max", "back at you"), run(console, "Nia: /r back at you"));
        // /tell works like /msg and makes Oli the latest sender to Max, which the /r below depends
        // on.
        assertEquals(pm("Oli", "Max", "me too"), run(console, "Oli: /tell Max me too"));
        // /r answers whoever wrote last.
        assertEquals(pm("Max", "Oli", "ok"), run(console, "Max: /r ok"));
    }

    @Test
    void msgRefusesSelfAndReplyWithNobody() {
        Console console = new Console(folder);
        console.run("join Pat", "join Quin");
        // Three refusals in turn: /r before anyone has written, /msg to oneself with text, and
        // /msg to oneself without text, which would otherwise start private mode.
        assertEquals(List.of("[Pat] Nobody has messaged you yet.",
                "[Pat] You cannot message yourself.",
                "[Pat] You cannot start a private chat with yourself."),
                run(console, "Pat: /r hello", "Pat: /msg Pat hi", "Pat: /msg Pat"));
        // A refused message to oneself leaves no reply link.
        assertEquals(List.of("[Pat] Nobody has messaged you yet."), run(console, "Pat: /r hello"));
    }

    @Test
    void privateModeSendsChatOnlyToThePartnerUntilLeft() {
        Console console = new Console(folder);
        console.run("join Ray", "join Sue", "join Tom");
        // /msg with a name and no text sends nothing and switches Ray into private mode instead.
        assertEquals(List.of("[Ray] Private chat with Sue enabled. All your messages will be sent only to them.",
                "[Ray] Use /msg or /r with no text to disable."), run(console, "Ray: /msg Sue"));
        // In private mode plain chat prints exactly the same three lines as an explicit /msg.
        assertEquals(pm("Ray", "Sue", "just us"), run(console, "Ray: just us"));
        // The partner's own chat stays public, and she can answer with /r.
        assertPublic(run(console, "Sue: hello all"), "Sue", "hello all", "Ray", "Sue", "Tom");
        // Sue's /r reaches Ray because his private-mode line counted as a message to her.
        assertEquals(pm("Sue", "Ray", "yes"), run(console, "Sue: /r yes"));

        // Naming another player switches partner; naming the partner again ends the mode.
        run(console, "Ray: /msg Tom");
        // After the switch, plain chat goes to Tom alone.
        assertEquals(pm("Ray", "Tom", "now you"), run(console, "Ray: now you"));
        assertEquals(List.of("[Ray] Private chat with Tom disabled."), run(console, "Ray: /msg Tom"));
        assertPublic(run(console, "Ray: public"), "Ray", "public", "Ray", "Sue", "Tom");
        // /msg or /r alone end it too.
        assertEquals(List.of("[Ray] Private chat disabled. You are now in public chat."), run(console, "Ray: /msg Sue", "Ray: /msg").subList(2, 3));
        assertEquals(List.of("[Ray] Private chat disabled. You are now in public chat."), run(console, "Ray: /msg Sue", "Ray: /r").subList(2, 3));
        // With no mode active, bare /r prints a refusal and turns nothing on.
        assertEquals(List.of("[Ray] You are not in a private chat."), run(console, "Ray: /r"));
        assertPublic(run(console, "Ray: public again"), "Ray", "public again", "Ray", "Sue", "Tom");
    }

    @Test
    void logoutEndsPrivateModeAndReplyLinksWithThePlayer() {
        Console console = new Console(folder);
        console.run("join Uma", "join Vic", "join Wes");
        // This sets Uma in private mode with Vic, and Vic in private mode with Wes, so Wes's last
        // sender is Vic.
        run(console, "Uma: /msg Vic", "Uma: hi vic", "Vic: /msg Wes", "Vic: hi wes");
        // Vic leaves: Uma chats in public again and Wes has nobody to answer.
        console.run("leave Vic");
        // Viewers are Uma and Wes in join order; Vic is gone from the list.
        assertPublic(run(console, "Uma: back in public"), "Uma", "back in public", "Uma", "Wes");
        assertEquals(List.of("[Wes] Nobody has messaged you yet."), run(console, "Wes: /r hi"));
        // Vic's own mode and reply link went with him.
        console.run("join Vic");
        assertEquals(List.of("[Vic] Nobody has messaged you yet."), run(console, "Vic: /r hi"));
        // Vic joined again last, so he is now the last viewer, after Uma and Wes.
        assertPublic(run(console, "Vic: public"), "Vic", "public", "Uma", "Wes", "Vic");
    }

    @Test
    void adminChatReachesOnlyOnlineOps() {
        Console console = new Console(folder);
        console.run("join Xia op", "join Yul op", "join Zoe");
        // A /ac line typed at the console speaks as "Server"; Zoe, not an op, gets neither line.
        assertEquals(List.of("[Xia] [Admin] Xia: hello ops", "[Yul] [Admin] Xia: hello ops",
                "[Xia] [Admin] Server: from console", "[Yul] [Admin] Server: from console"),
                console.run("Xia: /ac hello ops", "/ac from console"));
        assertEquals(List.of("[Zoe] Unknown or incomplete command: ac hi", "[Zoe] Unknown or incomplete command: ac"),
                console.run("Zoe: /ac hi", "Zoe: /ac"));

        // Bare /ac turns the mode on, and the plain chat line after it goes only to Xia and Yul.
        assertEquals(List.of("[Xia] Admin chat enabled. All your messages go to online ops only.",
                "[Xia] [Admin] Xia: in admin mode", "[Yul] [Admin] Xia: in admin mode"),
                console.run("Xia: /ac", "Xia: in admin mode"));
        assertEquals(List.of("[Xia] Admin chat disabled. You are now in public chat."), console.run("Xia: /ac"));
        assertPublic(console.run("Xia: public"), "Xia", "public", "Xia", "Yul", "Zoe");
        // Leaving ends the mode: back without op, Xia chats in public again.
        console.run("Xia: /ac", "leave Xia", "join Xia");
        assertPublic(console.run("Xia: back"), "Xia", "back", "Yul", "Zoe", "Xia");
    }

    @Test
    void adminChatAndPrivateModeExcludeEachOther() {
        Console console = new Console(folder);
        console.run("join Ada op", "join Bea op", "join Cy");
        // The subList starts at 1 to skip the enabling line of the first /ac, so the lines
        // compared all come from /msg Cy, which turns admin chat off before starting private mode.
        assertEquals(List.of("[Ada] Admin chat disabled.",
                "[Ada] Private chat with Cy enabled. All your messages will be sent only to them.",
                "[Ada] Use /msg or /r with no text to disable."), run(console, "Ada: /ac", "Ada: /msg Cy").subList(1, 4));
        assertEquals(pm("Ada", "Cy", "to cy"), run(console, "Ada: to cy"));
        // /ac from private mode ends private mode first, then turns admin chat on, and the next
        // chat line goes to both ops.
        assertEquals(List.of("[Ada] Private chat disabled.",
                "[Ada] Admin chat enabled. All your messages go to online ops only.",
                "[Ada] [Admin] Ada: to ops", "[Bea] [Admin] Ada: to ops"), run(console, "Ada: /ac", "Ada: to ops"));
        assertEquals(List.of("[Ada] Admin chat disabled. You are now in public chat."), run(console, "Ada: /ac"));
        assertPublic(run(console, "Ada: public"), "Ada", "public", "Ada", "Bea", "Cy");
    }
}
