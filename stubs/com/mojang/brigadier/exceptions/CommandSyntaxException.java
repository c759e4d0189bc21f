// Stand-in for Mojang's Brigadier (not the real library): the error thrown for bad command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
