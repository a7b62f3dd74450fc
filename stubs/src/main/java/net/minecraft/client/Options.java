// A stand-in for the Minecraft type Options, not the real one.
package net.minecraft.client;

public class Options {
    /** F1: the HUD is hidden. */
    public boolean f_92062_;
}
