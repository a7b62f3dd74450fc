// A stand-in for the Forge type PistonEvent, not the real one.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public class PistonEvent extends BlockEvent {
    public PistonEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }

    /** Before a piston at pos moves; canceling stops it. */
    public static class Pre extends PistonEvent {
        public Pre(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }
}
