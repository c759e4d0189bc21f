package com.selmefen.bfcrmod;

import com.selmefen.bfcrmod.chat.ChatMessageManager;
import com.selmefen.bfcrmod.chat.ChatReplyHandler;
import com.selmefen.bfcrmod.commands.MsgCommands;
import com.selmefen.bfcrmod.config.ConfigHandler;
import com.selmefen.bfcrmod.events.ChatPacketHandler;
import com.selmefen.bfcrmod.events.CommandRegistrationHandler;
import com.selmefen.bfcrmod.utils.BetterForgeChatUtilities;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: registers the server config and handles public chat.
 */
@Mod("bfcrr")
public class BetterForgeChat {
    public static final Logger LOGGER = LoggerFactory.getLogger("bfcrr");

    public BetterForgeChat() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ConfigHandler.spec);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * A line from a player in admin or private chat mode becomes that command. Any other line is
     * filtered, recorded under a new id and sent to everyone as a clickable, replyable message, in
     * place of the plain broadcast.
     */
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String text = event.getRawText();
        event.setCanceled(true);
        if (ChatPacketHandler.convertAndExecute(player, text) || MsgCommands.handlePrivateChatMessage(player, text)) {
            return;
        }
        String filtered = CommandRegistrationHandler.getFilterManager().applyFilters(text);
        String name = BetterForgeChatUtilities.getRawPreferredPlayerName(player.m_36316_());
        long id = ChatMessageManager.recordMessage(player.m_20148_(), player.m_36316_().getName(), name, filtered);
        MutableComponent line = ChatReplyHandler.createClickableChatMessage(name + "&r&7: &f" + filtered, id, player.m_20148_());
        for (ServerPlayer receiver : player.m_20194_().m_6846_().m_11314_()) {
            receiver.m_213846_(line);
        }
    }
}
