// A stand-in for the Minecraft type BlockState, not the real one.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block's only state: each block has exactly one, compared by identity. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean isAir() { return block.isAir(); }
    @Override public String toString() { return "BlockState{" + block + "}"; }
}
