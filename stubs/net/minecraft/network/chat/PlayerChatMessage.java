// Stand-in for Minecraft 1.20.1 (not the real game): a chat line as a player sent it.
package net.minecraft.network.chat;

public class PlayerChatMessage {
    private final String content;

    public PlayerChatMessage(String content) {
        this.content = content;
    }

    /** signedContent() */
    public String m_245728_() {
        return content;
    }
}
