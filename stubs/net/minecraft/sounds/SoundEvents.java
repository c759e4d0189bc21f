// Stand-in for Minecraft 1.20.1 (not the real game): the two vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    /** NOTE_BLOCK_PLING */
    public static final Holder.Reference<SoundEvent> f_12216_ = new Holder.Reference<>(new SoundEvent("minecraft:block.note_block.pling"));
    /** EXPERIENCE_ORB_PICKUP */
    public static final SoundEvent f_11752_ = new SoundEvent("minecraft:entity.experience_orb.pickup");
}
