// Stand-in for Minecraft 1.20.1 (not the real game): a text with a style and appended parts.
// toString() renders it as the stand-in console prints it: the plain text, and after a part with
// a click or hover event " {click ACTION value}" / " {hover text}".
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    /** append(Component) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle(UnaryOperator<Style>) */
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    /** getStyle() */
    public Style m_7383_() {
        return style;
    }

    /** getSiblings() */
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(text);
        siblings.forEach(sb::append);
        if (style.click != null) {
            sb.append(" {click ").append(style.click.action).append(' ').append(style.click.value).append('}');
        }
        if (style.hover != null) {
            sb.append(" {hover ").append(style.hover.value).append('}');
        }
        return sb.toString().replace("\n", "\\n");
    }
}
