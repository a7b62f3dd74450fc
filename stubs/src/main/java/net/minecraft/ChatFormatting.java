// A stand-in for the Minecraft type ChatFormatting, not the real one.
package net.minecraft;

/** The chat colors the mod names, with their RGB values. */
public enum ChatFormatting {
    BLUE(0x5555FF), AQUA(0x55FFFF), GRAY(0xAAAAAA), RED(0xFF5555);

    public final int color;
    ChatFormatting(int color) { this.color = color; }
}
