// A stand-in for the Minecraft type HitResult, not the real one.
package net.minecraft.world.phys;

/** Where a ray or a flying thing hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 m_82450_() { return location; }
}
