// A stand-in for the Mojang type Window, not the real one.
package com.mojang.blaze3d.platform;

/** A window without a screen: only its GUI-scaled size. */
public class Window {
    private final int width, height;

    public Window(int width, int height) { this.width = width; this.height = height; }

    public int m_85445_() { return width; }
    public int m_85446_() { return height; }
}
