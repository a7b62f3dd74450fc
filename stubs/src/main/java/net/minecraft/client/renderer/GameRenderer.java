// A stand-in for the Minecraft type GameRenderer, not the real one.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_TEX = new ShaderInstance();
    private final Camera camera = new Camera();

    public Camera m_109153_() { return camera; }

    public static ShaderInstance m_172820_() { return POSITION_COLOR_TEX; }
}
