// A stand-in for the Minecraft type Style, not the real one.
package net.minecraft.network.chat;

/** A text style; text is printed and drawn plain here, so a style keeps nothing. */
public class Style {
    public Style m_178520_(int rgb) { return this; }
}
