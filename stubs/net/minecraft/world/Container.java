// Stand-in for Minecraft 1.20.1 (not the real game): numbered slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize() */
    int m_6643_();

    /** getItem(int) */
    ItemStack m_8020_(int slot);

    /** setItem(int, ItemStack) */
    void m_6836_(int slot, ItemStack stack);
}
