// Stand-in for Minecraft 1.20.1 (not the real game): a place inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");
}
