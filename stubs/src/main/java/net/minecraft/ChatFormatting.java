// A stand-in for the Minecraft type ChatFormatting, not the real one.
package net.minecraft;

/** The chat colors the mod names; text is printed plain here, so they carry no values. */
public enum ChatFormatting { BLUE, AQUA, GRAY, RED }
