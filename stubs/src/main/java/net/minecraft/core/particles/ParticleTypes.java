// A stand-in for the Minecraft type ParticleTypes, not the real one.
package net.minecraft.core.particles;

/** The particle types the mod names; each is named after its field. */
public class ParticleTypes {
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("minecraft:f_123750_");
    public static final SimpleParticleType f_123798_ = new SimpleParticleType("minecraft:f_123798_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:f_123810_");
}
