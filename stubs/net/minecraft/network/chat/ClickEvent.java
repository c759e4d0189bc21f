// Stand-in for Minecraft 1.20.1 (not the real game): what clicking a text does.
package net.minecraft.network.chat;

public class ClickEvent {
    final Action action;
    final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum Action {
        OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD
    }
}
