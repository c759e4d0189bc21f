// Stand-in for Minecraft 1.20.1 (not the real game): a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    /** offset(int, int, int) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z;
    }
}
