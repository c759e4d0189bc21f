// Stand-in for the SDLink mod (not the real mod): the players its Discord relay leaves out; each change
// is printed as "[discord] hide|unhide <uuid>".
package com.hypherionmc.sdlink.core.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class HiddenPlayersManager {
    public static final HiddenPlayersManager INSTANCE = new HiddenPlayersManager();

    private final Set<String> hidden = new HashSet<>();
    /** Where the changes are printed; the server points it at its own output. */
    public Consumer<String> out = System.out::println;

    public void hidePlayer(String uuid, String name, String hiddenBy) {
        if (hidden.add(uuid)) {
            out.accept("[discord] hide " + uuid);
        }
    }

    public void unhidePlayer(String uuid) {
        if (hidden.remove(uuid)) {
            out.accept("[discord] unhide " + uuid);
        }
    }

    public boolean isPlayerHidden(String uuid) {
        return hidden.contains(uuid);
    }
}
