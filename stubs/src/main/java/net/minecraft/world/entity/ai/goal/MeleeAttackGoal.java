// A stand-in for the Minecraft type MeleeAttackGoal, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Walks to the mob's target and hits it (attack damage) every 20 ticks (the cooldown) when in reach and sight. */
public class MeleeAttackGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private int cooldown;

    public MeleeAttackGoal(Mob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() { return mob.m_5448_() != null && mob.m_5448_().m_6084_(); }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        mob.m_21573_().m_5624_(target, speed);
        if (cooldown > 0) cooldown--;
        // In reach when the gap between the two bodies is at most one block.
        double reach = (mob.m_20205_() + target.m_20205_()) / 2.0 + 1.0;
        if (cooldown == 0 && mob.m_20280_(target) <= reach * reach && mob.m_142582_(target)) {
            cooldown = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            target.m_6469_(mob.m_269291_().m_269333_(mob), (float) mob.m_21051_(Attributes.f_22281_).m_22135_());
        }
    }
}
