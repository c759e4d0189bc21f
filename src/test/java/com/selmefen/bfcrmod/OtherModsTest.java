package com.selmefen.bfcrmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.hypherionmc.sdlink.core.managers.HiddenPlayersManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that reach LuckPerms, SDLink and Curios.
 */
class OtherModsTest {
    @TempDir
    Path folder;

    @Test
    void tabPrefixCyclesForThePlayersPrimaryGroup() throws Exception {
        Files.createDirectories(folder.resolve("world/serverconfig"));
        Files.writeString(folder.resolve("world/serverconfig/bfcr_tab_animations.json"),
                "{\"vip\": {\"changeIntervalTicks\": 4, \"texts\": [\"&6VIP\", \"&eV.I.P\"]}}");
        Console console = new Console(folder);
        List<String> out = console.run("join Alice group vip", "join Bob", "wait 0.5");
        // A new world's game time starts at 0, so frame 0 shows until tick 4; Bob's group has no entry.
        assertEquals(List.of("[Alice prefix] VIP ", "[Alice prefix] V.I.P ", "[Alice prefix] VIP "), out.subList(0, 3));
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[Bob")));
        // A file that can't be read leaves no animations, and the server still starts.
        Files.writeString(folder.resolve("world/serverconfig/bfcr_tab_animations.json"), "{\"vip\": {");
        assertEquals(List.of(), new Console(folder).run("join Alice group vip", "wait 0.3"));
    }

    @Test
    void privateModeHidesThePlayerFromDiscordUntilItEnds() {
        Console console = new Console(folder);
        console.run("join Alice", "join Bob", "join Carol");
        String alice = console.server.m_6846_().m_11255_("Alice").m_20148_().toString();
        String bob = console.server.m_6846_().m_11255_("Bob").m_20148_().toString();
        assertTrue(console.run("Alice: /msg Bob").contains("[discord] hide " + alice));
        assertTrue(console.run("Alice: /msg").contains("[discord] unhide " + alice));
        console.run("Alice: /msg Bob", "Bob: /msg Carol");
        // Bob's leaving ends Alice's private mode and his own.
        List<String> out = console.run("leave Bob");
        assertTrue(out.contains("[discord] unhide " + alice) && out.contains("[discord] unhide " + bob), out.toString());
        // Admin chat turned on from private mode ends it, and so unhides the player.
        console.run("join Dora op", "Dora: /msg Alice");
        String dora = console.server.m_6846_().m_11255_("Dora").m_20148_().toString();
        assertTrue(console.run("Dora: /ac").contains("[discord] unhide " + dora));
        // A hide that SDLink already held, set by someone else, outlasts private mode and logout.
        console.run("join Quinn");
        String quinn = console.server.m_6846_().m_11255_("Quinn").m_20148_().toString();
        HiddenPlayersManager.INSTANCE.hidePlayer(quinn, "Quinn", "staff");
        console.run("Quinn: /msg Alice", "Quinn: /msg", "Quinn: /msg Alice", "leave Quinn");
        assertTrue(HiddenPlayersManager.INSTANCE.isPlayerHidden(quinn));
    }

    @Test
    void bannedItemsAreTakenFromCuriosSlots() {
        Console console = new Console(folder);
        List<String> out = console.run("join Alice op", "/give Alice tnt", "Alice: /banned add boom",
                "curio Alice tnt 2", "curio Alice apple", "curio Alice tnt 3", "Alice: /banned scan");
        assertEquals("[Alice] Removed banned item: TNT x5", out.get(out.size() - 1));
        assertEquals("[Alice] No banned items found", console.run("Alice: /banned scan").get(1));
    }
}
