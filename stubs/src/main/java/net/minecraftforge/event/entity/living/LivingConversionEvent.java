// A stand-in for the Forge type LivingConversionEvent, not the real one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingConversionEvent extends LivingEvent {
    public LivingConversionEvent(LivingEntity entity) { super(entity); }

    /** After a mob has been replaced by its converted form. */
    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;
        public Post(LivingEntity entity, LivingEntity outcome) { super(entity); this.outcome = outcome; }
        public LivingEntity getOutcome() { return outcome; }
    }
}
