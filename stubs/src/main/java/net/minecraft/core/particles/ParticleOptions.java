// A stand-in for the Minecraft type ParticleOptions, not the real one.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
