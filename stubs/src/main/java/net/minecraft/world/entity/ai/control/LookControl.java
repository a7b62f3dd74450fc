// A stand-in for the Minecraft type LookControl, not the real one.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head toward the wanted entity, at most the given degrees per tick. */
public class LookControl {
    private final Mob mob;
    private Entity wanted;
    private float maxYaw, maxPitch;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        wanted = entity;
        this.maxYaw = maxYaw;
        this.maxPitch = maxPitch;
    }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.m_20185_() - mob.m_20185_(), dz = wanted.m_20189_() - mob.m_20189_();
        double dy = wanted.m_146892_().f_82480_ - mob.m_146892_().f_82480_;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.f_20886_ = mob.f_20885_;
        mob.f_20885_ = approach(mob.f_20885_, yaw, maxYaw);
        mob.m_146926_(approach(mob.m_146909_(), pitch, maxPitch));
        wanted = null;
    }

    private static float approach(float from, float to, float max) {
        float delta = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-max, Math.min(max, delta));
    }
}
