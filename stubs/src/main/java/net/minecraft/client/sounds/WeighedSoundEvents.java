// A stand-in for the Minecraft type WeighedSoundEvents, not the real one.
package net.minecraft.client.sounds;

/** A sound id that a sounds.json defines. */
public class WeighedSoundEvents {
    private final String id;

    public WeighedSoundEvents(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
