// A stand-in for the Forge type EntityMobGriefingEvent, not the real one.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/** Result DENY forbids griefing, ALLOW permits it, DEFAULT follows the game rule. */
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
