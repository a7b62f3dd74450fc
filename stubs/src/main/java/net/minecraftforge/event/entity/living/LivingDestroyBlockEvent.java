// A stand-in for the Forge type LivingDestroyBlockEvent, not the real one.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

/** A mob is about to break a block; canceling keeps it. */
public class LivingDestroyBlockEvent extends LivingEvent {
    private final BlockPos pos;
    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos) { super(entity); this.pos = pos; }
    public BlockPos getPos() { return pos; }
}
