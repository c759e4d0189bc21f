/*
 * Wires the mod's managers into Forge events. At command registration it hands the dispatcher to
 * each command class. At server start it loads each manager from the server, and at the end of
 * each tick it drives the timed ones. On logout it hands the leaving player's UUID to the chat
 * classes. The managers are static and shared, and the getters give chat and command code the same
 * instances that onServerStarting loaded.
 */
package com.selmefen.bfcrmod.events;

import com.selmefen.bfcrmod.announcements.AnnouncementCommands;
import com.selmefen.bfcrmod.announcements.AnnouncementManager;
import com.selmefen.bfcrmod.banned.BannedItemsCommands;
import com.selmefen.bfcrmod.banned.BannedItemsManager;
import com.selmefen.bfcrmod.chat.AdminChatHandler;
import com.selmefen.bfcrmod.chat.ChatMessageManager;
import com.selmefen.bfcrmod.chat.ChatReplyHandler;
import com.selmefen.bfcrmod.chat.OpBulletinHandler;
import com.selmefen.bfcrmod.commands.MsgCommands;
import com.selmefen.bfcrmod.config.ConfigHandler;
import com.selmefen.bfcrmod.filter.FilterManager;
import com.selmefen.bfcrmod.motd.MotdCommands;
import com.selmefen.bfcrmod.motd.MotdManager;
import com.selmefen.bfcrmod.tab.TabAnimationManager;
import com.mojang.brigadier.CommandDispatcher;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the managers: registers the commands, loads the managers when the server starts, ticks
 * them and clears a player's state when they leave.
 */
@Mod.EventBusSubscriber
public class CommandRegistrationHandler {
    /**
     * Created once when the class loads, and their content comes from load(server). They stay the
     * same objects across server starts in one process.
     */
    private static final AnnouncementManager announcementManager = new AnnouncementManager();
    private static final BannedItemsManager bannedItemsManager = new BannedItemsManager();
    private static final FilterManager filterManager = new FilterManager();
    private static final TabAnimationManager tabAnimationManager = new TabAnimationManager();
    /**
     * Null until the server starts, since its folder lies in the world.
     */
    private static MotdManager motdManager;

    public static BannedItemsManager getBannedItemsManager() {
        return bannedItemsManager;
    }

    public static MotdManager getMotdManager() {
        // Returns null until onServerStarting has run for the first time.
        return motdManager;
    }

    public static FilterManager getFilterManager() {
        return filterManager;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        AnnouncementCommands.register(dispatcher, announcementManager);
        // The banned items commands receive their manager through a setter before register, while
        // announcements get theirs as an argument.
        BannedItemsCommands.setManager(bannedItemsManager);
        BannedItemsCommands.register(dispatcher);
        ChatReplyHandler.register(dispatcher);
        OpBulletinHandler.register(dispatcher);
        MotdCommands.register(dispatcher);
        // The SERVER config is loaded after this event, so these two read their switches when used.
        MsgCommands.register(dispatcher);
        AdminChatHandler.register(dispatcher);
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        announcementManager.load(server);
        bannedItemsManager.load(server);
        filterManager.load(server);
        // These two are static classes that take the server through init instead of being held
        // here.
        ChatMessageManager.init(server);
        OpBulletinHandler.init(server);
        // The folder is serverconfig/bfcrr under the world root. A new MotdManager is made on each
        // start, replacing any earlier one.
        motdManager = new MotdManager(server.m_129843_(LevelResource.f_78182_).resolve("serverconfig").resolve("bfcrr"));
        motdManager.load();
        // load runs first so that the stored MOTD is what gets applied.
        motdManager.applyToServer(server);
        // luckPerms() may return null, which keeps tab animations off.
        tabAnimationManager.load(server, luckPerms());
    }

    /**
     * Null when LuckPerms is not installed or not loaded; tab animations then stay off.
     */
    private static LuckPerms luckPerms() {
        try {
            return LuckPermsProvider.get();
        } catch (IllegalStateException | NoClassDefFoundError e) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both the START and END phases. Returning on START makes each
        // manager tick once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        announcementManager.tick(server);
        // The switch is read on every tick, so a changed config value starts or stops banned item
        // scans from the next tick.
        if (ConfigHandler.config.enableBannedItems.get()) {
            bannedItemsManager.tick(server, server.m_129921_());
        }
        tabAnimationManager.tick(server);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // AdminChatHandler's call removes admin-chat mode, so a rejoining player starts outside
        // it. The other two calls pass the same UUID to their own logout handling.
        MsgCommands.handleLogout(event.getEntity().m_20148_());
        ChatMessageManager.handleLogout(event.getEntity().m_20148_());
        AdminChatHandler.forceDisableAdminChat(event.getEntity().m_20148_());
    }
}
