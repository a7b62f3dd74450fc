// A stand-in for the Forge type ExplosionEvent, not the real one.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;
    private final Explosion explosion;
    public ExplosionEvent(Level level, Explosion explosion) { this.level = level; this.explosion = explosion; }
    public Level getLevel() { return level; }
    public Explosion getExplosion() { return explosion; }

    /** After the blast is computed; handlers may take positions off the list of blocks to destroy. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) { super(level, explosion); this.affectedBlocks = affectedBlocks; }
        public List<BlockPos> getAffectedBlocks() { return affectedBlocks; }
    }
}
