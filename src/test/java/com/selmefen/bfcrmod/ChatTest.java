/*
 * Tests public chat: each line reaches every online player with a click that suggests /ans and the
 * message id, is written to a log under logs/chat, and can be answered with /ans, whose reply
 * carries a header, pings the original sender and refuses ids that are unknown or below 1. Every
 * test starts from Alice and Bob joined on a fresh console.
 */
package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatTest {
    @TempDir
    Path folder;
    Console console;

    @BeforeEach
    void start() {
        console = new Console(folder);
        console.run("join Alice", "join Bob");
    }

    /** The id the chat line just sent carries in its click event. */
    private long lastId(List<String> out) {
        String line = out.get(out.size() - 1);
        // The pattern matches the whole line, so the replacement leaves only the captured digits
        // of the id; this needs the last printed line to be a chat line carrying the /ans click.
        return Long.parseLong(line.replaceAll(".*\\{click SUGGEST_COMMAND /ans (\\d+) }.*", "$1"));
    }

    @Test
    void chatLineIsFilteredRecordedAndReplyable() throws Exception {
        List<String> out = console.run("Alice: hello there");
        long id = lastId(out);
        assertEquals(List.of("[Alice] Alice: hello there {click SUGGEST_COMMAND /ans " + id + " } {hover Click to reply}",
                "[Bob] Alice: hello there {click SUGGEST_COMMAND /ans " + id + " } {hover Click to reply}"), out);
        // findFirst takes whichever file the directory lists first, and orElseThrow fails the test
        // if no log was written.
        Path log = Files.list(folder.resolve("logs/chat")).findFirst().orElseThrow();
        assertTrue(Files.readString(log).contains("[ID:" + id + "] Alice: hello there"));
    }

    @Test
    void replyGoesToAllWithHeaderAndPingsTheOriginalSender() {
        long id = lastId(console.run("Alice: a question that is rather long for a summary"));
        List<String> out = console.run("Bob: /ans " + id + " the answer");
        long replyId = lastId(out);
        // The summary "a question that is rather long" is exactly 30 characters, the default reply
        // summary length, so the rest of the question is cut off.
        String header = "Bob replied to Alice: a question that is rather long";
        // Only Alice, the original sender, gets the sound, right after her two lines; Bob receives
        // the header and the reply without it.
        assertEquals(List.of("[Alice] " + header,
                "[Alice] Bob: the answer {click SUGGEST_COMMAND /ans " + replyId + " } {hover Click to reply}",
                "[Alice sound] minecraft:block.note_block.pling",
                "[Bob] " + header,
                "[Bob] Bob: the answer {click SUGGEST_COMMAND /ans " + replyId + " } {hover Click to reply}"), out);
        // A reply to the reply summarises only its text, not the "[Reply to ...]" prefix.
        assertEquals("[Alice] Alice replied to Bob: the answer", console.run("Alice: /ans " + replyId + " ok").get(0));
    }

    @Test
    void replyToUnknownIdIsRefused() {
        // 999999 passes the argument check but matches no stored message; 0 is refused by the
        // argument's lower bound of 1 before the command runs.
        assertEquals(List.of("[Bob] That message could not be found."), console.run("Bob: /ans 999999 hi"));
        assertEquals(List.of("[Bob] Long must not be less than 1, found 0"), console.run("Bob: /ans 0 hi"));
    }
}
