// Stand-in for Minecraft 1.20.1 (not the real game): the server's command tree, holding the vanilla /say,
// /give, /gamemode and /setblock, and running a typed command line.
package net.minecraft.commands;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds the command tree and runs typed lines; of Minecraft's vanilla commands only /say, /give,
 * /gamemode and /setblock exist here, each in a reduced form.
 */
public class Commands {
    /** A resource location, as the item and block arguments read it: 0-9 a-z _ - . : / */
    private static final ArgumentType<String> ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_-.:/".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    };

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(m_82127_("say").requires(s -> s.m_6761_(2))
                .then(m_82129_("message", greedyString()).executes(ctx -> {
                    Component line = Component.m_237113_("[" + ctx.getSource().m_81368_() + "] " + getString(ctx, "message"));
                    ctx.getSource().m_81377_().m_6846_().m_11314_().forEach(p -> p.m_213846_(line));
                    return 1;
                })));
        dispatcher.register(m_82127_("give").requires(s -> s.m_6761_(2))
                .then(m_82129_("targets", EntityArgument.m_91470_())
                        .then(m_82129_("item", ID)
                                .executes(ctx -> give(ctx, 1))
                                .then(m_82129_("count", integer(1)).executes(ctx -> give(ctx, getInteger(ctx, "count")))))));
        // The target is required here, while in Minecraft it is optional and defaults to whoever
        // runs the command; the mode is a free word checked only when the command runs.
        dispatcher.register(m_82127_("gamemode").requires(s -> s.m_6761_(2))
                .then(m_82129_("gamemode", word())
                        .then(m_82129_("target", EntityArgument.m_91470_()).executes(Commands::gamemode))));
        // Coordinates are plain integers here, with no ~ or ^ relative forms, and there is no
        // replace, destroy or keep mode as in Minecraft.
        dispatcher.register(m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(m_82129_("x", integer()).then(m_82129_("y", integer()).then(m_82129_("z", integer())
                        .then(m_82129_("block", ID).executes(Commands::setblock))))));
    }

    /** literal(String) */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument(String, ArgumentType) */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher() */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand(CommandSourceStack, String): a failure goes back to the source in red. */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    /** A stack of the item with this id ("minecraft:" may be left out). */
    public static ItemStack stack(String id, int count) throws CommandSyntaxException {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) {
            throw new CommandSyntaxException("Unknown item '" + id + "'");
        }
        return new ItemStack(item, count);
    }

    /** The block with this id ("minecraft:" may be left out). */
    public static Block block(String id) throws CommandSyntaxException {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        if (block == null) {
            throw new CommandSyntaxException("Unknown block type '" + id + "'");
        }
        return block;
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ItemStack stack = stack(getString(ctx, "item"), count);
        for (ServerPlayer player : EntityArgument.m_91477_(ctx, "targets")) {
            player.m_150109_().m_19173_(stack);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + stack.m_41786_().getString()
                    + "] to " + player.m_6302_()), true);
        }
        return 1;
    }

    private static int gamemode(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        GameType type;
        try {
            type = GameType.valueOf(getString(ctx, "gamemode").toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException("Unknown game mode: " + getString(ctx, "gamemode"));
        }
        for (ServerPlayer player : EntityArgument.m_91477_(ctx, "target")) {
            player.gameType = type;
            ctx.getSource().m_288197_(() -> Component.m_237113_("Set " + player.m_6302_() + "'s game mode to " + type), true);
        }
        return 1;
    }

    private static int setblock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Block block = block(getString(ctx, "block"));
        BlockPos pos = new BlockPos(getInteger(ctx, "x"), getInteger(ctx, "y"), getInteger(ctx, "z"));
        ctx.getSource().m_81377_().m_129783_().m_7731_(pos, block.m_49966_(), 3);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos), true);
        return 1;
    }
}
