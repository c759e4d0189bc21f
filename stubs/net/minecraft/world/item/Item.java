// Stand-in for Minecraft 1.20.1 (not the real game): an item kind; its id lives in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

public class Item {
    final String name;

    public Item(String name) {
        this.name = name;
    }
}
