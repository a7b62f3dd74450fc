// A stand-in for the Forge type FMLPaths, not the real one.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /** The game folder; the launcher (or a test) points it at its world's folder. */
    public static Path gameDir = Path.of(System.getProperty("user.dir"));

    /** The config folder inside the game folder. */
    public Path get() { return gameDir.resolve("config"); }
}
