// Stand-in for Minecraft 1.20.1 (not the real game): what hovering over a text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.value = value;
    }

    public static class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>();
    }
}
