// A stand-in for the Minecraft type Projectile, not the real one.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) { this.owner = owner; }
    public Entity m_19749_() { return owner; }

    /** Sends the projectile along the look of the given pitch and yaw (no roll or spread here) at the
     * given speed, adding the shooter's motion. */
    public void m_37251_(Entity shooter, float pitch, float yaw, float roll, float velocity, float inaccuracy) {
        yRot = yaw;
        xRot = pitch;
        motion = m_20154_().m_82490_(velocity).m_82549_(shooter.motion());
    }

    protected void m_6532_(HitResult hit) { }
}
