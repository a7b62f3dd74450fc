// A stand-in for the Minecraft type EntityDimensions, not the real one.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float width, height;

    public EntityDimensions(float width, float height) { this.width = width; this.height = height; }

    public EntityDimensions m_20388_(float factor) { return new EntityDimensions(width * factor, height * factor); }
}
