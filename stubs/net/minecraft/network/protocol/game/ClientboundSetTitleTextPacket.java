// Stand-in for Minecraft 1.20.1 (not the real game): the title shown on a player's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet {
    @Override
    public String shown() {
        return "title] " + text;
    }
}
