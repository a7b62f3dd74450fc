// A stand-in for the Forge type BlockEvent, not the real one.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.util.BlockSnapshot;

/** Canceling a break or place keeps the block as it was. */
public class BlockEvent extends net.minecraftforge.eventbus.api.Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    public BlockEvent(LevelAccessor level, BlockPos pos) { this.level = level; this.pos = pos; }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    public static class BreakEvent extends BlockEvent {
        public BreakEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }

    /** One placement writing several positions; getPos is the first. */
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> snapshots;
        public EntityMultiPlaceEvent(LevelAccessor level, List<BlockSnapshot> snapshots) { super(level, snapshots.get(0).getPos()); this.snapshots = snapshots; }
        public List<BlockSnapshot> getReplacedBlockSnapshots() { return snapshots; }
    }
}
