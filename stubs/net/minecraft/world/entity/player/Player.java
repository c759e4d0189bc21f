// Stand-in for Minecraft 1.20.1 (not the real game): a player with a game mode, an inventory and an open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    /** inventoryMenu */
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(inventory);
    /** containerMenu: the menu open now, the inventory's when no other is. */
    public AbstractContainerMenu f_36096_ = f_36095_;
    public GameType gameType = GameType.SURVIVAL;

    protected Player(MinecraftServer server, GameProfile profile, BlockPos position) {
        super(server, profile.getId(), profile.getName(), position);
        this.profile = profile;
    }

    /** getGameProfile() */
    public GameProfile m_36316_() {
        return profile;
    }

    /** isCreative() */
    public boolean m_7500_() {
        return gameType == GameType.CREATIVE;
    }

    /** isSpectator() */
    public boolean m_5833_() {
        return gameType == GameType.SPECTATOR;
    }

    /** getInventory() */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.m_8020_(0);
    }

    /** playNotifySound(SoundEvent, SoundSource, float, float): only this player hears it. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.print("[" + profile.getName() + " sound] " + sound.location());
    }
}
