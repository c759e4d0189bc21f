// Stand-in for Minecraft 1.20.1 (not the real game): whoever a command's answers go to.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** sendSystemMessage(Component) */
    void m_213846_(Component message);
}
