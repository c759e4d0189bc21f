// Stand-in for Mojang's Brigadier (not the real library): a cursor over the command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.ToLongFunction;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** As in Brigadier, unquoted text takes only 0-9 A-Z a-z _ - . + */
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        if (peek() != '"') {
            throw new CommandSyntaxException("Expected quote to start a string");
        }
        skip();
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (escaped) {
                if (c != '"' && c != '\\') {
                    cursor--;
                    throw new CommandSyntaxException("Invalid escape sequence '\\" + c + "' in quoted string");
                }
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        // Only a double quote starts a quoted string here; Brigadier also accepts a single quote.
        return canRead() && peek() == '"' ? readQuotedString() : readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        return (int) readNumber("integer", Integer::parseInt);
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber("long", Long::parseLong);
    }

    /**
     * Reads the whole unquoted run, letters, _ and + included, where Brigadier reads only digits,
     * '.' and '-'; so "12ab" fails here instead of giving 12, and "+5" gives 5.
     */
    private long readNumber(String kind, ToLongFunction<String> parser) throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        if (token.isEmpty()) {
            throw new CommandSyntaxException("Expected " + kind);
        }
        try {
            return parser.applyAsLong(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid " + kind + " '" + token + "'");
        }
    }
}
