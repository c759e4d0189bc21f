package com.selmefen.bfcrmod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Turns text with & or § codes into chat components: 0-9 and a-f are colours, k-o styles and r a
 * reset. Any other pair stays as typed.
 */
public class TextFormatter {
    /**
     * The codes in ChatFormatting's order: 16 colours, 5 styles, then reset.
     */
    private static final String CODES = "0123456789abcdefklmnor";

    public static MutableComponent stringToFormattedText(String text) {
        return stringToFormattedText(text, true, true, null);
    }

    /**
     * Colour codes (and reset) work only when allowColors is set, style codes only when allowStyles
     * is; a code that is not allowed stays in the text as typed. playerUUID names the player the
     * text is for.
     */
    public static MutableComponent stringToFormattedText(String text, boolean allowColors, boolean allowStyles, UUID playerUUID) {
        MutableComponent result = Component.m_237119_();
        List<ChatFormatting> formats = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int code = (c == '&' || c == '§') && i + 1 < text.length()
                    ? CODES.indexOf(Character.toLowerCase(text.charAt(i + 1))) : -1;
            boolean isStyle = code >= 16 && code < 21;
            if (code < 0 || (isStyle ? !allowStyles : !allowColors)) {
                part.append(c);
                continue;
            }
            appendPart(result, part, formats);
            // A colour or a reset ends the styles before it, as in the game.
            if (!isStyle) {
                formats.clear();
            }
            if (code < 21) {
                formats.add(ChatFormatting.values()[code]);
            }
            i++;
        }
        appendPart(result, part, formats);
        return result;
    }

    private static void appendPart(MutableComponent result, StringBuilder part, List<ChatFormatting> formats) {
        if (part.length() == 0) {
            return;
        }
        MutableComponent piece = Component.m_237113_(part.toString());
        for (ChatFormatting format : formats) {
            piece.m_130940_(format);
        }
        result.m_7220_(piece);
        part.setLength(0);
    }
}
