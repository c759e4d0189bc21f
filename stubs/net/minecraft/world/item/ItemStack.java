// Stand-in for Minecraft 1.20.1 (not the real game): a count of one item.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty() */
    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    /** getItem() */
    public Item m_41720_() {
        return item;
    }

    /** getCount() */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** getHoverName() */
    public Component m_41786_() {
        return Component.m_237113_(m_41619_() ? "Air" : item.name);
    }
}
