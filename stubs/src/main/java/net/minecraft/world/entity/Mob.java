// A stand-in for the Minecraft type Mob, not the real one.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LivingEntity m_5448_() { return target; }
    /** Takes the target LivingChangeTargetEvent leaves, unless a handler cancels the change. */
    public void m_6710_(LivingEntity target) {
        var event = new net.minecraftforge.event.entity.living.LivingChangeTargetEvent(this, target);
        if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean value) { noAi = value; }
    /** Mobs never despawn here, so there is nothing to mark. */
    public void m_21530_() { }
    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (noAi || level.f_46443_ || !m_6084_()) return;
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        lookControl.tick();
    }
}
