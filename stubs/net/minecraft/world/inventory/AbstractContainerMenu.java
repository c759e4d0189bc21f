// Stand-in for Minecraft 1.20.1 (not the real game): an open inventory screen: its slots and the stack on the cursor.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    public AbstractContainerMenu(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            slots.add(new Slot(container, i));
        }
    }

    /** getCarried() */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried(ItemStack) */
    public void m_142503_(ItemStack stack) {
        carried = stack;
    }
}
