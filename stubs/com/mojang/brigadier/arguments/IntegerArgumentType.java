// Stand-in for Mojang's Brigadier (not the real library): integer argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Only a lower bound; Brigadier's integer(min, max) also checks an upper bound, which this
     * stub lacks.
     */
    private final int min;

    private IntegerArgumentType(int min) {
        this.min = min;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        }
        return value;
    }
}
