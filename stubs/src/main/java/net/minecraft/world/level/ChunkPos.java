// A stand-in for the Minecraft type ChunkPos, not the real one.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos at) { this(at.m_123341_() >> 4, at.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }
    public int m_45604_() { return x << 4; }
    public int m_45605_() { return z << 4; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos p && p.x == x && p.z == z; }
    @Override public int hashCode() { return Long.hashCode(m_45589_(x, z)); }
    /**
     * Prints "x z", unlike Minecraft's bracketed "[x, z]".
     */
    @Override public String toString() { return x + " " + z; }
}
