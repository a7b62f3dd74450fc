// A stand-in for the Forge type LivingAttackEvent, not the real one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted before damage is taken; canceling stops the attack. */
public class LivingAttackEvent extends LivingEvent {
    private final DamageSource source;
    public LivingAttackEvent(LivingEntity entity, DamageSource source) { super(entity); this.source = source; }
    public DamageSource getSource() { return source; }
}
