/*
 * JUnit tests that build a Console over a temporary folder holding MOTD and bulletin JSON files,
 * then check the printed MOTD, the config file written under the world folder, root completion for
 * an operator and the listed bulletin entry. A second test checks that the mixin config resource
 * names the chat mixin class.
 */
package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmefen.bfcrmod.mixins.ChatMessageMixin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path folder;

    @Test
    void startRegistersTheCommandsReadsTheFilesAndAppliesTheMotd() throws Exception {
        Path dir = Files.createDirectories(folder.resolve("world/serverconfig/bfcrr"));
        Files.writeString(dir.resolve("motd.json"), "{\"motdLines\":[\"one\",\"&aTwo<br>lines\"],\"activeIndex\":1}");
        Files.writeString(dir.resolve("bulletin.json"), "[\"restart at noon\"]");
        Console console = new Console(folder);

        // activeIndex 1 picks the second line, "&aTwo<br>lines", which is expected as
        // "§aTwo\nlines": & becomes § and <br> becomes a literal backslash-n.
        assertTrue(console.out.contains("[motd] §aTwo\\nlines"));
        assertTrue(Files.exists(folder.resolve("world/serverconfig/bfcrr-server.toml")));
        List<String> out = console.run("join Alice op", "tab Alice /");
        // Completing a bare "/" is expected to give one space-separated line listing every command
        // Alice can use, in exactly this order.
        assertEquals("[Alice tab] say give gamemode setblock toggle textannouncement commandannouncement "
                + "titleannouncement banned ans opbulletin bfcrr msg m tell w pm r ac", out.get(0));
        // subList(1, 2) skips the first output line and checks only the second: the numbered
        // bulletin entry with its click and hover parts.
        assertEquals(List.of("[Alice] 1. restart at noon {click SUGGEST_COMMAND /opbulletin remove 1} {hover Click to remove this item}"),
                console.run("Alice: /opbulletin").subList(1, 2));
    }

    /** Forge's Mixin applies what the config names: it must name the chat mixin. */
    @Test
    void mixinConfigNamesTheChatMixin() throws Exception {
        JsonObject config = JsonParser.parseString(new String(getClass().getResourceAsStream("/bfcrr.mixins.json").readAllBytes()))
                .getAsJsonObject();
        // Joins the config's package with its first mixin entry to form the fully qualified class
        // name that is compared.
        String name = config.get("package").getAsString() + "." + config.getAsJsonArray("mixins").get(0).getAsString();
        assertEquals(ChatMessageMixin.class.getName(), name);
    }
}
