// Stand-in for the Minecraft 1.20.1 dedicated server's start (not the real game): starts the server with
// the mods on the class path in the folder given (run/ by default) and reads console lines from standard
// input until "stop" or the end of input:
//   join <name> [op] [group <group>]    leave <name>
//   <name>: <text>                      the player chats; a text starting with / is their command
//   /<command>                          a console command
//   wait <seconds>                      the server ticks, 20 times a second of real time
//   tab <name> <partial command>        the suggestions that player gets
//   place <name> <block>                the player places a block beside them
//   chest <name> <item> [count]         the player opens a chest holding the stack
//   carry <name> <item> [count]         the stack is on the player's cursor
//   curio <name> <item> [count]         the stack goes into the player's Curios slots
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import top.theillusivec4.curios.api.CuriosApi;

public class Main {
    public static void main(String[] args) throws IOException, InterruptedException {
        MinecraftServer server = MinecraftServer.start(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && handle(server, line)) {
            System.out.flush();
        }
    }

    /** Runs one console line; false for "stop". */
    public static boolean handle(MinecraftServer server, String line) throws InterruptedException {
        List<String> words = Arrays.asList(line.trim().split(" +"));
        int colon = line.indexOf(": ");
        try {
            if (line.isBlank()) {
                return true;
            } else if (line.startsWith("/")) {
                server.m_129892_().m_230957_(server.m_129893_(), line);
            } else if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                player(server, line.substring(0, colon)).f_8906_.handleChat(line.substring(colon + 2));
            } else {
                switch (words.get(0)) {
                    case "stop" -> {
                        return false;
                    }
                    case "join" -> server.join(words.get(1), words.contains("op"),
                            words.contains("group") ? words.get(words.indexOf("group") + 1) : "default");
                    case "leave" -> server.leave(player(server, words.get(1)));
                    case "wait" -> server.runFor(Double.parseDouble(words.get(1)));
                    case "tab" -> {
                        ServerPlayer player = player(server, words.get(1));
                        String[] parts = line.stripLeading().split(" ", 3);
                        String partial = parts.length > 2 ? parts[2] : "";
                        List<String> suggestions = server.m_129892_().m_82094_()
                                .getCompletionSuggestions(partial.substring(partial.startsWith("/") ? 1 : 0), player.m_20203_());
                        server.print("[" + player.m_6302_() + " tab] " + String.join(" ", suggestions));
                    }
                    case "place" -> place(player(server, words.get(1)), words.get(2));
                    case "chest", "carry", "curio" -> {
                        ServerPlayer player = player(server, words.get(1));
                        ItemStack stack = Commands.stack(words.get(2), words.size() > 3 ? Integer.parseInt(words.get(3)) : 1);
                        if (words.get(0).equals("chest")) {
                            SimpleContainer chest = new SimpleContainer(27);
                            chest.m_19173_(stack);
                            player.f_36096_ = new AbstractContainerMenu(chest);
                        } else if (words.get(0).equals("carry")) {
                            player.f_36096_.m_142503_(stack);
                        } else {
                            CuriosApi.getCuriosInventory(player).resolve().orElseThrow().equip(stack);
                        }
                    }
                    default -> server.print("[console] Unknown console line: " + line);
                }
            }
        } catch (CommandSyntaxException | IllegalArgumentException e) {
            server.print("[console] " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            server.print("[console] A word is missing: " + line);
        }
        return true;
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    /** The player places the block beside them, unless a handler of the place event cancels it. */
    private static void place(ServerPlayer player, String id) throws CommandSyntaxException {
        BlockState state = Commands.block(id).m_49966_();
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(player.m_20183_().m_7918_(1, 0, 0), state, player);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            player.m_284548_().m_7731_(event.getPos(), state, 3);
        }
    }
}
