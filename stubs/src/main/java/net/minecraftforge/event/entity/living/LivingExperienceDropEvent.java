// A stand-in for the Forge type LivingExperienceDropEvent, not the real one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Handlers may change the experience a dead entity drops. */
public class LivingExperienceDropEvent extends LivingEvent {
    private int droppedExperience;
    public LivingExperienceDropEvent(LivingEntity entity, int experience) { super(entity); droppedExperience = experience; }
    public int getDroppedExperience() { return droppedExperience; }
    public void setDroppedExperience(int experience) { droppedExperience = experience; }
}
