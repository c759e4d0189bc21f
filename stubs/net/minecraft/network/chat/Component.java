// Stand-in for Minecraft 1.20.1 (not the real game): a chat text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** literal(String) */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** empty() */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }
}
