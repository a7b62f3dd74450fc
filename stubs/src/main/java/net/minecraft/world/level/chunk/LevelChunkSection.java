// A stand-in for the Minecraft type LevelChunkSection, not the real one.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states; one shared fill state until the first differing write. */
public class LevelChunkSection {
    private final BlockState fill;
    private BlockState[] states;

    public LevelChunkSection(BlockState fill) { this.fill = fill; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState m_62982_(int x, int y, int z) { return states == null ? fill : states[index(x, y, z)]; }

    /** Stores the state and returns the previous one. */
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState previous = m_62982_(x, y, z);
        if (previous == state) return previous;
        if (states == null) { states = new BlockState[4096]; Arrays.fill(states, fill); }
        states[index(x, y, z)] = state;
        return previous;
    }

    /** Nothing here reads block counts, so there are none to recount. */
    public void m_63018_() { }
}
