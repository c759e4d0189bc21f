// Stand-in for Minecraft 1.20.1 (not the real game): a scoreboard team; its prefix is shown before its
// members' names in the tab list, printed as "[Name prefix] text" when it changes.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    public final Set<String> players = new LinkedHashSet<>();
    private final Consumer<String> out;
    private String prefix = "";

    public PlayerTeam(Consumer<String> out) {
        this.out = out;
    }

    /** setPlayerPrefix(Component) */
    public void m_83360_(Component prefix) {
        String shown = prefix.toString();
        if (!shown.equals(this.prefix)) {
            this.prefix = shown;
            players.forEach(p -> out.accept("[" + p + " prefix] " + shown));
        }
    }
}
