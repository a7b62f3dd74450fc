// A stand-in for the Minecraft type SimpleSoundInstance, not the real one.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    public final SoundEvent sound;
    public final float volume, pitch;

    private SimpleSoundInstance(SoundEvent sound, float volume, float pitch) { this.sound = sound; this.volume = volume; this.pitch = pitch; }

    /** A sound not placed in the world (menus, HUD). */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, volume, pitch); }

    @Override public String toString() { return sound.m_11660_() + " volume " + volume + " pitch " + pitch; }
}
