// A stand-in for the Forge type LivingEvent, not the real one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {
    private final LivingEntity living;
    public LivingEvent(LivingEntity entity) { super(entity); living = entity; }
    @Override public LivingEntity getEntity() { return living; }
}
