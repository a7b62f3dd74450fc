// A stand-in for the Forge type FMLPaths, not the real one.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    /** The game folder; the launcher (or a test) points it at its world's folder. */
    public static Path gameDir = Path.of(System.getProperty("user.dir"));
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return gameDir.resolve(relative); }
}
