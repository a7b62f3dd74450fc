// A stand-in for the Minecraft type DustParticleOptions, not the real one.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Colored dust; particles are only recorded, never drawn, so colour and scale are not kept. */
public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) { }
}
