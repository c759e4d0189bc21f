// Stand-in for Minecraft 1.20.1 (not the real game): a player connected to the server; what they are sent
// is printed as "[Name] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final int permissionLevel;
    /** The LuckPerms group the player joined with. */
    public final String group;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, String group) {
        super(server, profile, new BlockPos(0, 64, 0));
        this.permissionLevel = permissionLevel;
        this.group = group;
    }

    /** sendSystemMessage(Component) */
    @Override
    public void m_213846_(Component message) {
        server.print("[" + m_6302_() + "] " + message);
    }

    /** serverLevel() */
    public ServerLevel m_284548_() {
        return server.m_129783_();
    }

    /** createCommandSourceStack() */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, permissionLevel, m_6302_(), server, this);
    }
}
