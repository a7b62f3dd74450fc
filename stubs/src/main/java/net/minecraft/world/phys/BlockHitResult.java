// A stand-in for the Minecraft type BlockHitResult, not the real one.
package net.minecraft.world.phys;

/** A hit on a block, or the end of a ray that met none. */
public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 location) { super(location); }
}
