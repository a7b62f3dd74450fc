// A stand-in for the Minecraft type BlockPos, not the real one.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** A block position; equal positions are equal keys. */
public class BlockPos {
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** The block holding the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static BlockPos m_274446_(Vec3 at) { return m_274561_(at.f_82479_, at.f_82480_, at.f_82481_); }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public BlockPos m_7949_() { return this; }
    public BlockPos m_7494_() { return new BlockPos(x, y + 1, z); }

    @Override public boolean equals(Object o) { return o instanceof BlockPos p && x == p.x && y == p.y && z == p.z; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    /**
     * Prints the bare coordinates, as 1 64 -3, where the game's BlockPos prints a labelled form,
     * as BlockPos{x=1, y=64, z=-3}.
     */
    @Override public String toString() { return x + " " + y + " " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
