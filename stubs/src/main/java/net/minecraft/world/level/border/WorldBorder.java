// A stand-in for the Minecraft type WorldBorder, not the real one.
package net.minecraft.world.level.border;

/** Nothing here keeps entities inside a border, so its centre and size are not kept. */
public class WorldBorder {
    public void m_61949_(double x, double z) { }
    public void m_61917_(double size) { }
}
