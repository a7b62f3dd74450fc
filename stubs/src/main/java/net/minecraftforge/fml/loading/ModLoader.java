// A stand-in for Forge's mod loading, not the real one.
package net.minecraftforge.fml.loading;

/** Loads the mods on the classpath the way Forge does (phase 2). */
public final class ModLoader {
    private ModLoader() {}

    public static void load() {
        throw new UnsupportedOperationException("ModLoader.load: not written yet");
    }
}
