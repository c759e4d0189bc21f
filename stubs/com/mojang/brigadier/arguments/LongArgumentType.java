// Stand-in for Mojang's Brigadier (not the real library): long argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    /**
     * Only a lower bound, and longArg(min) is the sole factory, unlike Brigadier's longArg() and
     * longArg(min, max).
     */
    private final long min;

    private LongArgumentType(long min) {
        this.min = min;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must not be less than " + min + ", found " + value);
        }
        return value;
    }
}
