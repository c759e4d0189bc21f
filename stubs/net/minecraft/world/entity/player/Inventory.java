// Stand-in for Minecraft 1.20.1 (not the real game): a player's 36 slots; slot 0 is the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }
}
