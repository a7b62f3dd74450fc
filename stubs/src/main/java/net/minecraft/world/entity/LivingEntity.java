// A stand-in for the Minecraft type LivingEntity, not the real one.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20885_, f_20886_;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private boolean dying;
    private int deathTime;
    public int experienceDropped;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        addAttribute(Attributes.f_22276_, Attributes.f_22276_.defaultValue());
        health = m_21233_();
    }

    /** Gives this entity an attribute with the given base value. */
    public AttributeInstance addAttribute(Attribute attribute, double base) {
        AttributeInstance instance = new AttributeInstance(attribute, base);
        attributes.put(attribute, instance);
        return instance;
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    /** Nothing here reads who hurt an entity last, nor a swing (no arms are drawn). */
    public void m_6703_(LivingEntity attacker) { }
    public void m_6674_(InteractionHand hand) { }

    /** LivingAttackEvent, then LivingHurtEvent (which may change the amount); the rest comes off
     * the health. At 0: LivingDeathEvent, then (unless canceled) LivingDropsEvent and
     * LivingExperienceDropEvent; the body is removed 20 ticks later. */
    public boolean m_6469_(DamageSource source, float amount) {
        // No hurt cooldown applies, so hits on consecutive ticks all land, whereas Minecraft
        // ignores a hit that comes during the invulnerable time after the last one and is no
        // stronger than it.
        if (level.f_46443_ || m_213877_() || m_21224_() || m_20147_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        m_21153_(health - hurt.getAmount());
        if (m_21224_() && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            dying = true;
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this))) {
                // Any Mob offers a fixed 5 and everything else 0, whereas Minecraft asks the
                // entity for its own experience reward.
                LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, this instanceof Mob ? 5 : 0);
                MinecraftForge.EVENT_BUS.post(xp);
                experienceDropped = xp.getDroppedExperience();
            }
        }
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (dying && ++deathTime >= 20 && !(this instanceof Player)) m_146870_();
    }

    /** True when no solid block lies on the line between both eyes. */
    public boolean m_142582_(Entity other) {
        // Points are sampled a quarter block apart and any non-air block stops sight, whereas
        // Minecraft ray-casts collision shapes, so blocks without collision still block sight here
        // and a corner between samples can be missed.
        if (other.m_9236_() != level) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        double distance = Math.sqrt(from.m_82557_(to));
        for (double step = 0; step <= distance; step += 0.25) {
            double f = distance == 0 ? 0 : step / distance;
            BlockPos at = BlockPos.m_274561_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * f,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * f, from.f_82481_ + (to.f_82481_ - from.f_82481_) * f);
            if (!level.m_8055_(at).isAir()) return false;
        }
        return true;
    }
}
