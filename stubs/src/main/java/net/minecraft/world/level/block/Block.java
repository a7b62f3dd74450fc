// A stand-in for the Minecraft type Block, not the real one.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean air;
    private final BlockState defaultState;

    public Block(String name, boolean air) {
        this.name = name;
        this.air = air;
        this.defaultState = new BlockState(this);
    }

    public BlockState m_49966_() { return defaultState; }
    public boolean isAir() { return air; }
    @Override public String toString() { return name; }
}
