// Stand-in for Minecraft 1.20.1 (not the real game): one slot of a menu, pointing into a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class Slot {
    public final Container container;
    private final int index;

    public Slot(Container container, int index) {
        this.container = container;
        this.index = index;
    }
}
