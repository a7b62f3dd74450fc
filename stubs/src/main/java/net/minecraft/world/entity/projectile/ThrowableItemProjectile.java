// A stand-in for the Minecraft type ThrowableItemProjectile, not the real one.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Flies with drag and gravity; the first block or entity on its path is passed to onHit. */
public abstract class ThrowableItemProjectile extends Projectile {
    private static final double GRAVITY = 0.03, DRAG = 0.99;
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6021_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        setOwner(shooter);
    }

    protected abstract Item m_7881_();
    public void m_37446_(ItemStack stack) { item = stack.m_41777_(); }
    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_(), to = from.m_82549_(motion);
        double length = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82480_ * motion.f_82480_ + motion.f_82481_ * motion.f_82481_);
        int steps = Math.max(1, (int) Math.ceil(length / 0.1));
        for (int i = 1; i <= steps && !m_213877_(); i++) {
            Vec3 at = from.m_82549_(motion.m_82490_((double) i / steps));
            Entity struck = struck(at);
            if (struck != null) { m_6532_(new EntityHitResult(struck, at)); return; }
            if (!level.m_8055_(BlockPos.m_274446_(at)).isAir()) { m_6532_(new BlockHitResult(at)); return; }
        }
        m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Drag is always 0.99 here, while Minecraft's throwables slow by 0.8 instead while in
        // water.
        motion = new Vec3(motion.f_82479_ * DRAG, motion.f_82480_ * DRAG - GRAVITY, motion.f_82481_ * DRAG);
    }

    private Entity struck(Vec3 at) {
        for (Entity entity : level.entities()) {
            // The owner is never struck here and only living entities count, while in Minecraft a
            // throwable may hit its owner once it has left the owner's box.
            if (entity == this || entity == m_19749_() || !(entity instanceof LivingEntity) || !entity.m_6084_()) continue;
            AABB box = entity.m_20191_();
            if (at.f_82479_ >= box.f_82288_ && at.f_82479_ <= box.f_82291_ && at.f_82480_ >= box.f_82289_
                    && at.f_82480_ <= box.f_82292_ && at.f_82481_ >= box.f_82290_ && at.f_82481_ <= box.f_82293_) return entity;
        }
        return null;
    }
}
