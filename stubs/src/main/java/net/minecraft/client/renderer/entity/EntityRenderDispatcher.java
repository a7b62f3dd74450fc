// A stand-in for the Minecraft type EntityRenderDispatcher, not the real one.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

/** Keeps the camera orientation that billboards (name tags, bars) turn to; no shadows are drawn. */
public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf m_253208_() { return cameraOrientation; }
    public void m_252923_(Quaternionf orientation) { cameraOrientation = orientation; }
    public void m_114468_(boolean renderShadow) { }
}
