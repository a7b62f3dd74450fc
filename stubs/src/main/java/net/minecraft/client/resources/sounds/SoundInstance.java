// A stand-in for the Minecraft type SoundInstance, not the real one.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
