// A stand-in for the Minecraft type AreaEffectCloud, not the real one.
package net.minecraft.world.entity;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public void setOwner(LivingEntity owner) { this.owner = owner; }
    public LivingEntity m_19749_() { return owner; }
}
