// A stand-in for the Minecraft type Camera, not the real one.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is; the host places it at the player's eyes each frame. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 m_90583_() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
}
