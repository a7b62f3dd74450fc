// A stand-in for the Minecraft type Explosion, not the real one.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public Entity m_253049_() { return source; }
    public Level level() { return level; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
}
