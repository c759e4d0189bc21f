// Stand-in for Minecraft 1.20.1 (not the real game): who runs a command, at which op level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Who runs a command and at which op level; sendSuccess here ignores allowLogging and always
 * messages the source, while Minecraft may also tell other ops.
 */
public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(CommandSource source, int permissionLevel, String textName, MinecraftServer server,
            ServerPlayer player) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.player = player;
    }

    /** hasPermission(int) */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getTextName() */
    public String m_81368_() {
        return textName;
    }

    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** getServer() */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** sendSuccess(Supplier, boolean) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        source.m_213846_(message.get());
    }

    /** sendFailure(Component): the message in red. */
    public void m_81352_(Component message) {
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** sendSystemMessage(Component) */
    public void m_243053_(Component message) {
        source.m_213846_(message);
    }
}
