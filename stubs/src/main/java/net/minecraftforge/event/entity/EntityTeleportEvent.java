// A stand-in for the Forge type EntityTeleportEvent, not the real one.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Canceling stops the teleport. */
public class EntityTeleportEvent extends EntityEvent {
    private final double x, y, z;
    public EntityTeleportEvent(Entity entity, double x, double y, double z) { super(entity); this.x = x; this.y = y; this.z = z; }
    public Vec3 getTarget() { return new Vec3(x, y, z); }
}
