// A stand-in for the Minecraft type Mth, not the real one.
package net.minecraft.util;

public class Mth {
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** Hue, saturation and value (0..1) to 0xRRGGBB. */
    public static int m_14169_(float h, float s, float v) {
        // Hue wraps into 0..1 first, so h = -0.25 acts as 0.75 (sector 4) here, where the game
        // throws for a negative hue.
        float f = (h - (float) Math.floor(h)) * 6f;
        int sector = (int) f % 6;
        float part = f - (int) f, p = v * (1 - s), q = v * (1 - part * s), t = v * (1 - (1 - part) * s);
        float r, g, b;
        switch (sector) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q;
        }
        return m_14045_((int) (r * 255), 0, 255) << 16 | m_14045_((int) (g * 255), 0, 255) << 8 | m_14045_((int) (b * 255), 0, 255);
    }
}
