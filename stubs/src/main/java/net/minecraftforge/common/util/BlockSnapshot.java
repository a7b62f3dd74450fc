// A stand-in for the Forge type BlockSnapshot, not the real one.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;

/** One position a multi-block placement replaces. */
public class BlockSnapshot {
    private final BlockPos pos;
    public BlockSnapshot(BlockPos pos) { this.pos = pos; }
    public BlockPos getPos() { return pos; }
}
