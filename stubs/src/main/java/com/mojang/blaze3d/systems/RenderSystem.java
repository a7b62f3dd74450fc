// A stand-in for the Mojang type RenderSystem, not the real one.
package com.mojang.blaze3d.systems;

/** No GPU here: GuiGraphics always blends with source-over, so there is no blend state to set. */
public class RenderSystem {
    public static void enableBlend() { }
    public static void defaultBlendFunc() { }
}
