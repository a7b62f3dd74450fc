// A stand-in for the Minecraft type Creeper, not the real one.
package net.minecraft.world.entity.monster;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;

public class Creeper extends Mob {
    /** Ticks of swelling before the blast; the blast's block radius and its damage at the centre. */
    public static final int FUSE = 40;
    private static final int RADIUS = 3;
    private static final float DAMAGE = 40.0F;
    public int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
        f_21345_.m_25352_(2, new SwellGoal(this));
    }

    /** Blows up: non-air blocks within the radius (unless mob griefing is denied) go through
     * ExplosionEvent.Detonate and are removed, living entities nearby are hurt, the creeper is gone. */
    public void explode() {
        Explosion explosion = new Explosion(this);
        List<BlockPos> blocks = new ArrayList<>();
        EntityMobGriefingEvent grief = new EntityMobGriefingEvent(this);
        MinecraftForge.EVENT_BUS.post(grief);
        int r = RADIUS;
        if (grief.getResult() != Event.Result.DENY) {
            for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
                BlockPos at = BlockPos.m_274561_(this.x + x, this.y + y, this.z + z);
                if (x * x + y * y + z * z <= r * r && !level.m_8055_(at).isAir()) blocks.add(at);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, blocks));
        for (BlockPos at : blocks) level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        double reach = RADIUS * 2;
        for (Entity entity : level.m_6249_(this, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> e instanceof LivingEntity)) {
            // The damage falls off linearly from the centre to twice the radius.
            double v = 1.0 - Math.sqrt(entity.m_20280_(this)) / reach;
            if (v > 0) ((LivingEntity) entity).m_6469_(new DamageSource("explosion", this, this), (float) (v * DAMAGE));
        }
        m_146870_();
    }
}
