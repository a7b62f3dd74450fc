// A stand-in for the Minecraft type SimpleParticleType, not the real one.
package net.minecraft.core.particles;

/** A particle with no options, named by its id. */
public class SimpleParticleType implements ParticleOptions {
    private final String id;
    public SimpleParticleType(String id) { this.id = id; }
    @Override public String toString() { return id; }
}
