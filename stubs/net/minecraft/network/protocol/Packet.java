// Stand-in for Minecraft 1.20.1 (not the real game): a packet sent to a player's client.
package net.minecraft.network.protocol;

public interface Packet {
    /** The console line part that tells what the client shows, such as "title Hello". */
    String shown();
}
