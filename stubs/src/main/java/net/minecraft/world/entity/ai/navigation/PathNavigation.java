// A stand-in for the Minecraft type PathNavigation, not the real one.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Walks straight toward the target entity, no path finding. */
public class PathNavigation {
    private static final double BLOCKS_PER_TICK = 0.25;
    private final Mob mob;
    private Entity target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_5624_(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        // This returns true for any non-null target, even an unreachable one, whereas Minecraft
        // returns false when no path is found.
        return target != null;
    }

    public void m_26573_() { target = null; }


    public void tick() {
        if (target == null) return;
        if (target.m_213877_() || target.m_9236_() != mob.m_9236_()) { target = null; return; }
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double reach = (mob.m_20205_() + target.m_20205_()) * 0.5 + 0.5;
        if (distance <= reach) return;
        double step = Math.min(distance - reach, BLOCKS_PER_TICK * speed);
        mob.m_6021_(mob.m_20185_() + dx / distance * step, mob.m_20186_(), mob.m_20189_() + dz / distance * step);
        mob.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
}
