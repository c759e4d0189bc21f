// Stand-in for Minecraft 1.20.1 (not the real game): a player argument: a name, @a (all), @p (nearest:
// here the first online) or @s (the one running the command).
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    /** player() */
    public static EntityArgument m_91466_() {
        // Here player() acts as players(), so several matches are not rejected as in Minecraft,
        // and getPlayer takes the first.
        return new EntityArgument();
    }

    /** players() */
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    /** getPlayer(CommandContext, String) */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return m_91477_(ctx, name).iterator().next();
    }

    /** getPlayers(CommandContext, String) */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        List<ServerPlayer> online = ctx.getSource().m_81377_().m_6846_().m_11314_();
        // Bracketed selector arguments, @e and @r are not read here; such text is treated as a
        // player name and finds nobody.
        List<ServerPlayer> found = switch (selector) {
            case "@a" -> List.copyOf(online);
            case "@p" -> online.stream().limit(1).toList();
            case "@s" -> List.of(ctx.getSource().m_81375_());
            default -> online.stream().filter(p -> p.m_6302_().equalsIgnoreCase(selector)).toList();
        };
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }
}
