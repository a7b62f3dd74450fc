// A stand-in for the Mojang type RenderSystem, not the real one.
package com.mojang.blaze3d.systems;

/** No GPU here: only the blend state is kept. GuiGraphics always blends with source-over. */
public class RenderSystem {
    private static boolean blend;
    private static boolean defaultBlend;

    public static void enableBlend() { blend = true; }
    public static void defaultBlendFunc() { defaultBlend = true; }
}
