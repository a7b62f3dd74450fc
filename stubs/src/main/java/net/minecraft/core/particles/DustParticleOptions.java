// A stand-in for the Minecraft type DustParticleOptions, not the real one.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Colored dust: an RGB color (0..1 each) and a scale. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = scale; }
    @Override public String toString() { return "minecraft:dust " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
