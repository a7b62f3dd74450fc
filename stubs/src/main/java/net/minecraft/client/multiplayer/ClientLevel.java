// A stand-in for the Minecraft type ClientLevel, not the real one.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's view of the server level the player is in (same JVM): entities are the server's; particles and local sounds are recorded (sounds also printed). */
public class ClientLevel extends Level {
    public final ServerLevel server;
    public final List<Recorded> particles = new ArrayList<>(), sounds = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true, server.m_141937_(), server.m_151558_() - server.m_141937_(), server.m_6188_());
        this.server = server;
    }

    @Override public Entity m_6815_(int id) { return server.m_6815_(id); }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Recorded(particle));
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        sounds.add(new Recorded(sound));
        System.out.printf("[sound] %s volume %.2f pitch %.2f at %.1f %.1f %.1f%n", sound.m_11660_(), volume, pitch, x, y, z);
    }

    /** A particle or sound played. */
    public record Recorded(Object what) { }
}
