// Stand-in for Minecraft 1.20.1 (not the real game): a player's connection: packets to the client, chat and
// commands from it.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send(Packet) */
    public void m_9829_(Packet packet) {
        f_9743_.m_20194_().print("[" + f_9743_.m_6302_() + " " + packet.shown());
    }

    /** What the client sends when the player types a line: a command after "/", else chat. */
    public void handleChat(String text) {
        if (text.startsWith("/")) {
            f_9743_.m_20194_().m_129892_().m_230957_(f_9743_.m_20203_(), text);
        } else if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(f_9743_, text, Component.m_237113_(text)))) {
            broadcastChatMessage(new PlayerChatMessage(text));
        }
    }

    private void broadcastChatMessage(PlayerChatMessage message) {
        Component line = Component.m_237113_("<" + f_9743_.m_6302_() + "> " + message.m_245728_());
        f_9743_.m_20194_().m_6846_().m_11314_().forEach(p -> p.m_213846_(line));
    }
}
