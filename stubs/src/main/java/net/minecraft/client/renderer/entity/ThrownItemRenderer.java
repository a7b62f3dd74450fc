// A stand-in for the Minecraft type ThrownItemRenderer, not the real one.
package net.minecraft.client.renderer.entity;

/** The renderer the mod registers for its thrown egg; the stand-in draws no 3D. */
public class ThrownItemRenderer<T extends net.minecraft.world.entity.Entity> extends EntityRenderer<T> {
    public ThrownItemRenderer(EntityRendererProvider.Context context) { super(context); }
}
