// A stand-in for the Minecraft type SoundSource, not the real one.
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL, PLAYERS
}
