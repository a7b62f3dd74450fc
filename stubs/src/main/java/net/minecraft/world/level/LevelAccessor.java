// A stand-in for the Minecraft type LevelAccessor, not the real one.
package net.minecraft.world.level;

/** What block events hand out as their level; every Level is one. */
public interface LevelAccessor {
}
