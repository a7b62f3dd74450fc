// A stand-in for the Mojang type Lighting, not the real one.
package com.mojang.blaze3d.platform;

/** The stand-in draws no lit 3D models, so there is no light state to set up. */
public class Lighting {
    public static void m_84931_() { }
}
