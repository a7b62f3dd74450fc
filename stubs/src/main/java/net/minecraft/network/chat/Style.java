// A stand-in for the Minecraft type Style, not the real one.
package net.minecraft.network.chat;

/** An immutable text style: its color (0xRRGGBB) or none. */
public class Style {
    public static final Style f_131099_ = new Style(null);
    private final Integer color;

    private Style(Integer color) { this.color = color; }

    public Style m_178520_(int rgb) { return new Style(rgb); }
}
