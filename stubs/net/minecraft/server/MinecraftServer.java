// Stand-in for Minecraft 1.20.1 and Forge's server start (not the real game): a server on a folder (world in
// <folder>/world) with its players, commands, overworld, scoreboard and MOTD. start() loads the mods found
// on the class path and starts it as Forge does; each tick posts ServerTickEvent. Every line it prints goes
// to the given output.
package net.minecraft.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.hypherionmc.sdlink.core.managers.HiddenPlayersManager;
import com.mojang.authlib.GameProfile;

import net.luckperms.standin.StandInLuckPerms;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.permission.PermissionAPI;

public class MinecraftServer implements CommandSource {
    private final Path folder;
    private final Consumer<String> out;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel();
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private int tickCount;

    private MinecraftServer(Path folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
    }

    /**
     * Loads the mods and starts a server on the folder in the order of Forge 1.20.1's dedicated server: the
     * commands are registered while the data packs load, before the SERVER configs are loaded (a value read
     * then gives its default), then the permission nodes, then ServerStartingEvent.
     */
    public static MinecraftServer start(Path folder, Consumer<String> out) {
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer(folder, out);
        List<ModConfig> serverConfigs = ModLoadingContext.get().getConfigs().stream()
                .filter(config -> config.type() == ModConfig.Type.SERVER).toList();
        serverConfigs.forEach(config -> config.spec().unload());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.m_82094_()));
        Path serverConfig = server.m_129843_(LevelResource.f_78182_).resolve("serverconfig");
        serverConfigs.forEach(config -> config.spec().load(serverConfig.resolve(config.fileName())));
        PermissionAPI.initializePermissionAPI();
        StandInLuckPerms.register(server);
        HiddenPlayersManager.INSTANCE.out = server::print;
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    /** getWorldPath(LevelResource) */
    public Path m_129843_(LevelResource resource) {
        return folder.resolve("world").resolve(resource.id()).normalize();
    }

    /** getServerDirectory() */
    public File m_6237_() {
        return folder.toFile();
    }

    /** getPlayerList() */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands() */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack(): the console, at op level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, 4, "Server", this, null);
    }

    /** setMotd(String) */
    public void m_129989_(String motd) {
        print("[motd] " + motd.replace("\n", "\\n"));
    }

    /** getScoreboard() */
    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    /** overworld() */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getTickCount() */
    public int m_129921_() {
        return tickCount;
    }

    /** sendSystemMessage(Component): what the console is told. */
    @Override
    public void m_213846_(Component message) {
        print("[console] " + message);
    }

    public void print(String line) {
        out.accept(line);
    }

    /** A player (offline-mode id from the name) logs in, op at level 4 or not, in a LuckPerms group. */
    public ServerPlayer join(String name, boolean op, String group) {
        if (playerList.m_11255_(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, new GameProfile(id, name), op ? 4 : 0, group);
        playerList.m_11314_().add(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.m_11314_().remove(player);
    }

    /** Ticks 20 times a second of real time, as long as asked. */
    public void runFor(double seconds) throws InterruptedException {
        long start = System.nanoTime();
        for (int i = 1; i <= Math.round(seconds * 20); i++) {
            tickCount++;
            overworld.tickTime();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
            Thread.sleep(Math.max(0, (start + i * 50_000_000L - System.nanoTime()) / 1_000_000));
        }
    }
}
