// A stand-in for the Minecraft type ProjectileUtil, not the real one.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** The accepted entity in the box whose bounding box the segment from-to enters first. */
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity entity : level.m_6249_(shooter, box, filter)) {
            AABB b = entity.m_20191_().m_82400_(0.3);
            double t = enter(from, to, b);
            if (t >= 0 && t < bestT) {
                bestT = t;
                best = new EntityHitResult(entity, from.m_82549_(to.m_82546_(from).m_82490_(t)));
            }
        }
        return best;
    }

    /** The fraction of the segment where it enters the box, or -1 when it misses. */
    private static double enter(Vec3 from, Vec3 to, AABB b) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        double near = 0, far = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) { if (o[i] < lo[i] || o[i] > hi[i]) return -1; continue; }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return -1;
        }
        return near;
    }
}
