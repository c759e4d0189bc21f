/*
 * Injects at the head of ServerGamePacketListenerImpl.broadcastChatMessage and replaces the
 * broadcast with a command string for players in admin or private chat mode. It runs the same
 * checks in the same order as ChatPacketHandler.convertAndExecute. Admin chat comes first and
 * sends "ac <message>" through m_230957_; private chat comes next and sends "msg <partner name>
 * <message>". The callback is cancelled only when one of these strings is sent, so the normal
 * broadcast is skipped. Every other path returns and lets the broadcast run.
 */
package com.selmefen.bfcrmod.mixins;

import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.chat.AdminChatHandler;
import com.selmefen.bfcrmod.commands.MsgCommands;
import com.selmefen.bfcrmod.config.ConfigHandler;

import java.util.UUID;

import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to intercept PlayerChatMessage before it's broadcast.
 * If a player is in admin/private chat mode, we convert to command and cancel the broadcast.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class ChatMessageMixin {

    /**
     * require = 0 lets the mixin apply without error if this method signature is not found; in
     * that case nothing here runs.
     */
    @Inject(method = "broadcastChatMessage(Lnet/minecraft/network/chat/PlayerChatMessage;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void bfcrr_onBroadcast(PlayerChatMessage chatMessage, CallbackInfo ci) {
        BetterForgeChat.LOGGER.info("[BFCRR Mixin] *** MIXIN ACTIVE ***");
        
        // this.player is accessible in ServerGamePacketListenerImpl
        ServerGamePacketListenerImpl self = (ServerGamePacketListenerImpl) (Object) this;
        ServerPlayer player = self.f_9743_;
        
        if (player == null || player.m_20194_() == null) return;

        String originalMessage = chatMessage.m_245728_();
        // Null or empty text returns without cancelling, so such messages are broadcast as usual.
        if (originalMessage == null || originalMessage.isEmpty()) return;

        BetterForgeChat.LOGGER.info("[BFCRR Mixin] Processing message from {}: {}", player.m_36316_().getName(), originalMessage);

        // Check admin chat
        if (ConfigHandler.config.enableAdminChat.get() && AdminChatHandler.isAdminChatToggled(player.m_20148_())) {
            BetterForgeChat.LOGGER.info("[BFCRR Mixin] Admin chat - executing /ac");
            player.m_20194_().m_129892_().m_230957_(
                player.m_20203_(),
                "ac " + originalMessage
            );
            ci.cancel();
            return;
        }

        // Check private chat
        if (ConfigHandler.config.enableMessagingSystem.get() && MsgCommands.isPrivateChatToggled(player.m_20148_())) {
            UUID partnerUUID = MsgCommands.getPrivateChatPartner(player.m_20148_());
            if (partnerUUID != null) {
                ServerPlayer partner = player.m_20194_().m_6846_().m_11259_(partnerUUID);
                if (partner != null) {
                    BetterForgeChat.LOGGER.info("[BFCRR Mixin] Private chat - executing /msg");
                    player.m_20194_().m_129892_().m_230957_(
                        player.m_20203_(),
                        "msg " + partner.m_36316_().getName() + " " + originalMessage
                    );
                    // When the partner lookup gives null, no cancel happens and the message falls
                    // through to the ordinary broadcast.
                    ci.cancel();
                }
            }
        }
    }
}
