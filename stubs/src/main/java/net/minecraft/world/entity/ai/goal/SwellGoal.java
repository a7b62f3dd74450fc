// A stand-in for the Minecraft type SwellGoal, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

/** The creeper walks to its target and swells while within 3 blocks; fully swollen, it explodes. */
public class SwellGoal extends Goal {
    private final Creeper creeper;

    public SwellGoal(Creeper creeper) {
        this.creeper = creeper;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean m_8036_() { return creeper.m_5448_() != null && creeper.m_5448_().m_6084_(); }
    @Override public void m_8041_() { creeper.swell = 0; creeper.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        LivingEntity target = creeper.m_5448_();
        creeper.m_21573_().m_5624_(target, 1.0);
        creeper.swell = creeper.m_20280_(target) < 9.0 && creeper.m_142582_(target) ? creeper.swell + 1 : Math.max(0, creeper.swell - 1);
        if (creeper.swell >= Creeper.FUSE) creeper.explode();
    }
}
