// A stand-in for the Minecraft type Projectile, not the real one.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) { this.owner = owner; }
    public Entity m_19749_() { return owner; }

    /** Sends the projectile along the given look at the given speed, adding the shooter's motion. */
    public void m_37251_(Entity shooter, float pitch, float yaw, float roll, float velocity, float inaccuracy) {
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw), r = Math.toRadians(pitch + roll);
        Vec3 direction = new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(r), Math.cos(y) * Math.cos(p));
        motion = direction.m_82490_(velocity).m_82549_(shooter.motion());
        yRot = yaw;
        xRot = pitch;
    }

    protected void m_6532_(HitResult hit) { }
}
