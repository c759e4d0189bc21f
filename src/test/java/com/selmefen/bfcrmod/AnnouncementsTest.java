/*
 * Tests announcements end to end through Console, which runs scripted lines such as "join Bob",
 * "Bob: /toggle" or "wait 1.2" and returns the chat each player got as "[Name] text". Clicks and
 * hovers appear as {click …} and {hover …}. The tests cover text, command, one-time and title
 * announcements, per-player toggling, editing, paging and interval parsing. They also check what
 * is saved to announcements.json and announcement_prefs.json.
 */
package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

class AnnouncementsTest {
    @TempDir
    Path folder;

    /**
     * Header line of the text announcement list. Its exact glyphs have to match the output
     * character for character.
     */
    private static final String LIST_HEAD = "[Alice] ━━━━━━━━ Text Announcements ━━━━━━━━";

    /**
     * Both sides are parsed before comparing, so whitespace and key order in the saved file don't
     * matter, only the JSON content.
     */
    private void assertJson(String expected, Path file) throws Exception {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(Files.readString(file)));
    }

    /**
     * The six feedback lines that add sends to its op, in the order the command prints them,
     * ending with "Sent immediately!".
     */
    private static List<String> added(String id, String every, String message, boolean toggle, String target) {
        return List.of("[Alice] Added text announcement: " + id, "[Alice]   Runs every: " + every,
                "[Alice]   Message: " + message, "[Alice]   Toggleable: " + toggle,
                "[Alice]   Target: " + target, "[Alice]   Sent immediately!");
    }

    @Test
    void playerSwitchesOffAToggleableAnnouncementForHimselfOnly() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op", "join Bob", "join Carl",
                "Alice: /textannouncement add tip 1S toggle \"hello &ethere<br>friend\" @a",
                "Alice: /textannouncement add rule 1H notoggle \"fixed\" Nobody");
        // A toggle entry runs /toggle with its id on click. The preview shows the message with its
        // & codes stripped, <br> turned into a space and the first letter capitalised: "hello
        // &ethere<br>friend" becomes "Hello there friend".
        String tip = "[Bob] [%s] tip {click RUN_COMMAND /toggle tip} {hover Preview: Hello there friend}";
        String head = "[Bob] Toggleable announcements:", foot = "[Bob] Click an entry to toggle.";
        assertEquals(List.of(head, tip.formatted("ON"), foot), console.run("Bob: /toggle"));
        // Toggling confirms first and then reprints the list with the new state. The saved prefs
        // map Bob's tip to true, which stands for off.
        assertEquals(List.of("[Bob] Disabled tip", head, tip.formatted("OFF"), foot), console.run("Bob: /toggle tip"));
        assertJson("{\"Bob\":{\"tip\":true}}", console.data("announcement_prefs.json"));

        // After one 1S interval, only Alice and Carl get the tip. Each <br> splits it into a
        // separate chat line, and Bob's opt-out holds.
        assertEquals(List.of("[Alice] hello there", "[Alice] friend", "[Carl] hello there", "[Carl] friend"),
                console.run("wait 1.2"));
        // Not toggleable, unknown: refused, nothing saved.
        assertEquals(List.of("[Bob] That announcement is not toggleable."), console.run("Bob: /toggle rule"));
        // An unknown id gets the same refusal as a non-toggleable one, and neither changes the
        // saved prefs.
        assertEquals(List.of("[Bob] That announcement is not toggleable."), console.run("Bob: /toggle nope"));
        assertJson("{\"Bob\":{\"tip\":true}}", console.data("announcement_prefs.json"));
        // A second toggle switches the tip back on, and only the first output line, the
        // confirmation, is checked.
        assertEquals("[Bob] Enabled tip", console.run("Bob: /toggle tip").get(0));
    }

    @Test
    void textAnnouncementIsSentAtOnceThenEveryIntervalToItsTarget() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op", "join Bob");
        List<String> out = console.run("Alice: /textannouncement add news 1S notoggle \"one<br>two\" Bob");
        // The first send happens within the add command itself, ahead of the six feedback lines.
        assertEquals(List.of("[Bob] one", "[Bob] two"), out.subList(0, 2));
        assertEquals(added("news", "1S", "one<br>two", false, "Bob"), out.subList(2, out.size()));
        // Runs again after one and after two intervals.
        assertEquals(List.of("[Bob] one", "[Bob] two", "[Bob] one", "[Bob] two"), console.run("wait 2.2"));
        // The interval is saved in milliseconds (1S is 1000), and a notoggle announcement saves
        // toggleable as false.
        assertJson("{\"news\":{\"type\":\"text\",\"intervalMs\":1000,\"message\":\"one<br>two\",\"target\":\"Bob\",\"toggleable\":false}}",
                console.data("announcements.json"));
    }

    @Test
    void ontimeSendsOnceToEveryoneOrToOnePlayer() {
        Console console = new Console(folder);
        console.run("join Alice op", "join Bob", "join Carl");
        // With no target the message goes to every online player, the sender included, and the
        // feedback counts them.
        assertEquals(List.of("[Alice] hi all", "[Bob] hi all", "[Carl] hi all", "[Alice] Sent one-time message to 3 player(s)"),
                console.run("Alice: /textannouncement ontime \"hi all\""));
        // The target "bob" reaches Bob, so player names match without regard to case.
        assertEquals(List.of("[Bob] a", "[Bob] b", "[Alice] Sent one-time message to 1 player(s)"),
                console.run("Alice: /textannouncement ontime \"a<br>b\" bob"));
    }

    @Test
    void modifyKeepsDashFieldsAndRefusesBadIntervalOrUnknownId() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op", "Alice: /textannouncement add m 1H toggle \"old\" Nobody",
                "Alice: /commandannouncement add c 1H say x");
        // A "-" keeps that field, so only the message changes and the echo shows every field's
        // current value.
        assertEquals(List.of("[Alice] Modified announcement: m", "[Alice]   Interval: 1H", "[Alice]   Toggleable: true",
                "[Alice]   Message: new", "[Alice]   Target: Nobody"),
                console.run("Alice: /textannouncement modify m - - \"new\" -"));
        // 90S is shown normalised as 1M30S, notoggle clears the toggleable flag, and @A is stored
        // as @a.
        assertEquals(List.of("[Alice] Modified announcement: m", "[Alice]   Interval: 1M30S", "[Alice]   Toggleable: false",
                "[Alice]   Message: new", "[Alice]   Target: @a"),
                console.run("Alice: /textannouncement modify m 90S notoggle - @A"));
        // A command announcement saves a command field and no message or target, and 1H is 3600000
        // ms.
        String saved = "{\"m\":{\"type\":\"text\",\"intervalMs\":90000,\"message\":\"new\",\"target\":\"@a\",\"toggleable\":false},"
                + "\"c\":{\"type\":\"command\",\"intervalMs\":3600000,\"command\":\"say x\",\"toggleable\":false}}";
        assertJson(saved, console.data("announcements.json"));

        // A zero interval is refused before the id is looked up. This message also lists the
        // 1H20M3S example, which add's message does not.
        assertEquals(List.of("[Alice] Invalid interval (use e.g. 1H, 30M, 45S or 1H20M3S)"),
                console.run("Alice: /textannouncement modify m 0S - - -"));
        assertEquals(List.of("[Alice] Announcement not found: nope"), console.run("Alice: /textannouncement modify nope 1S - - -"));
        // textannouncement modify finds only text announcements, so the command announcement c
        // counts as not found. The file is left unchanged after all three refusals.
        assertEquals(List.of("[Alice] Announcement not found: c"), console.run("Alice: /textannouncement modify c 1S - - -"));
        assertJson(saved, console.data("announcements.json"));
    }

    @Test
    void listPagesFourAtATimeAndRemoveDeletes() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op");
        for (int i = 1; i <= 5; i++) {
            console.run("Alice: /textannouncement add a" + i + " 1H notoggle \"m" + i + "\" Nobody");
        }
        List<String> page1 = console.run("Alice: /textannouncement list");
        // With four entries per page, page one is the header, four entries of three lines each and
        // a footer at index 13: 1 + 12 + 1 = 14 lines.
        assertEquals(14, page1.size());
        assertEquals(List.of(LIST_HEAD,
                "[Alice] a1 (every 1H) [not toggleable] {click SUGGEST_COMMAND /textannouncement modify a1 1H notoggle \"m1\" Nobody}"
                        + " {hover Click to modify this announcement}",
                "[Alice]   → Message: m1", "[Alice]   → Target: Nobody"), page1.subList(0, 4));
        // On the first page only the next-page arrow is clickable. The footer reads 1/2 because
        // five entries need two pages of four.
        assertEquals("[Alice] ━━━━[◄]━━1/2━━[►] {click RUN_COMMAND /textannouncement list 2} {hover Next page}━━━━", page1.get(13));
        List<String> page2 = List.of(LIST_HEAD,
                "[Alice] a5 (every 1H) [not toggleable] {click SUGGEST_COMMAND /textannouncement modify a5 1H notoggle \"m5\" Nobody}"
                        + " {hover Click to modify this announcement}",
                "[Alice]   → Message: m5", "[Alice]   → Target: Nobody",
                "[Alice] ━━━━[◄] {click RUN_COMMAND /textannouncement list 1} {hover Previous page}━━2/2━━[►]━━━━");
        assertEquals(page2, console.run("Alice: /textannouncement list 2"));
        // A page number past the end shows the last page.
        assertEquals(page2, console.run("Alice: /textannouncement list 9"));

        // The first remove deletes the entry and the second finds nothing.
        assertEquals(List.of("[Alice] Removed"), console.run("Alice: /textannouncement remove a5"));
        assertEquals(List.of("[Alice] Not found"), console.run("Alice: /textannouncement remove a5"));
        // After a5 is removed, the four entries that remain fit on one page, so asking for page 2
        // gives page 1/1 with plain arrows, and its footer is again at index 13.
        assertEquals("[Alice] ━━━━[◄]━━1/1━━[►]━━━━", console.run("Alice: /textannouncement list 2").get(13));
        assertFalse(Files.readString(console.data("announcements.json")).contains("a5"));
    }

    @Test
    void commandAnnouncementRunsAsTheConsoleEveryInterval() throws Exception {
        Console console = new Console(folder);
        console.run("join Alice op", "join Bob");
        assertEquals(List.of("[Alice] Added command announcement ping"),
                console.run("Alice: /commandannouncement add ping 1S say ping"));
        assertEquals(List.of("[Alice] Invalid interval (use e.g. 1H, 30M, 45S)"),
                console.run("Alice: /commandannouncement add bad 0S say x"));
        assertEquals(List.of("[Alice] ━━━━━━━━ Command Announcements ━━━━━━━━", "[Alice] ping (every 1S)",
                "[Alice]   → Command: say ping", "[Alice] ━━━━[◄]━━1/1━━[►]━━━━"),
                console.run("Alice: /commandannouncement list"));
        // The command runs as the server console, so say reaches every player tagged [Server],
        // once in 1.2 seconds.
        assertEquals(List.of("[Alice] [Server] ping", "[Bob] [Server] ping"), console.run("wait 1.2"));

        assertEquals(List.of("[Alice] Removed"), console.run("Alice: /commandannouncement remove ping"));
        assertEquals("[Alice]   No command announcements configured", console.run("Alice: /commandannouncement list").get(1));
        // With its only announcement removed, the saved file is an empty object.
        assertJson("{}", console.data("announcements.json"));
    }

    @Test
    void titleAnnouncementSendsTitleAndOptionalSubtitle() {
        Console console = new Console(folder);
        console.run("join Alice op", "join Bob");
        // Title and subtitle are sent as separate parts with & codes removed. A player target
        // reaches one player, and @a reaches both.
        assertEquals(List.of("[Bob title] Big news", "[Bob subtitle] read chat", "[Alice] Sent title to 1 player(s)"),
                console.run("Alice: /titleannouncement Bob \"&6Big news\" \"read chat\""));
        assertEquals(List.of("[Alice title] only", "[Bob title] only", "[Alice] Sent title to 2 player(s)"),
                console.run("Alice: /titleannouncement @a \"only\""));
    }

    @Test
    void intervalsAddUpAndAreShownNormalised() {
        Console console = new Console(folder);
        console.run("join Alice op", "Alice: /textannouncement add i1 1h20m5s notoggle \"m\" Nobody",
                "Alice: /textannouncement add i2 90S notoggle \"m\" Nobody",
                "Alice: /textannouncement add i3 1M1M30S notoggle \"m\" Nobody");
        List<String> shown = console.run("Alice: /textannouncement list").stream()
                .filter(l -> l.contains("(every")).map(l -> l.substring(0, l.indexOf(')') + 1)).sorted().toList();
        assertEquals(List.of("[Alice] i1 (every 1H20M5S)", "[Alice] i2 (every 1M30S)", "[Alice] i3 (every 2M30S)"), shown);
        // Neither a zero length nor text without units is accepted. The count of 3 shows nothing
        // was added by these attempts.
        for (String bad : List.of("0S", "abc")) {
            assertEquals(List.of("[Alice] Invalid interval (use e.g. 1H, 30M, 45S)"),
                    console.run("Alice: /textannouncement add bad " + bad + " notoggle \"m\" @a"));
        }
        assertEquals(3, console.run("Alice: /textannouncement list").stream().filter(l -> l.contains("(every")).count());
    }

    @Test
    void nonOpsAreRefusedTheOpCommands() {
        Console console = new Console(folder);
        console.run("join Dana");
        // The op commands are hidden from a non-op, so the game answers with its unknown command
        // message. /toggle stays open to everyone and shows an empty list.
        for (String cmd : List.of("textannouncement list", "commandannouncement add x 1S say x", "titleannouncement @a \"x\"")) {
            assertEquals(List.of("[Dana] Unknown or incomplete command: " + cmd), console.run("Dana: /" + cmd));
        }
        assertEquals(List.of("[Dana] Toggleable announcements:", "[Dana] Click an entry to toggle."), console.run("Dana: /toggle"));
    }
}
