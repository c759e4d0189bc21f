// Stand-in for Minecraft 1.20.1 (not the real game): the colour, styles and click/hover events of a text.
package net.minecraft.network.chat;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class), null, null);

    final EnumSet<ChatFormatting> formats;
    final ClickEvent click;
    final HoverEvent hover;

    private Style(EnumSet<ChatFormatting> formats, ClickEvent click, HoverEvent hover) {
        this.formats = formats;
        this.click = click;
        this.hover = hover;
    }

    /** withClickEvent(ClickEvent) */
    public Style m_131142_(ClickEvent event) {
        return new Style(formats, event, hover);
    }

    /** withHoverEvent(HoverEvent) */
    public Style m_131144_(HoverEvent event) {
        return new Style(formats, click, event);
    }

    /** The colour and styles set, for a reader of the text. */
    public EnumSet<ChatFormatting> formats() {
        return EnumSet.copyOf(formats);
    }

    Style applyFormat(ChatFormatting format) {
        EnumSet<ChatFormatting> next = EnumSet.copyOf(formats);
        if (format == ChatFormatting.RESET) {
            next.clear();
        } else {
            if (format.ordinal() < 16) {
                next.removeIf(f -> f.ordinal() < 16);
            }
            next.add(format);
        }
        return new Style(next, click, hover);
    }
}
