// A stand-in for the Forge type RenderLevelStageEvent, not the real one.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;

/** Fired once per stage of drawing the level. */
public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;
    private final Camera camera;
    private final Frustum frustum;
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick, Camera camera, Frustum frustum) {
        this.stage = stage; this.poseStack = poseStack; this.partialTick = partialTick; this.camera = camera; this.frustum = frustum;
    }
    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
    public Frustum getFrustum() { return frustum; }

    public static class Stage {
        /**
         * Only two stages here; Forge defines many more, such as AFTER_SKY and AFTER_WEATHER.
         */
        public static final Stage AFTER_SOLID_BLOCKS = new Stage(), AFTER_PARTICLES = new Stage();
    }
}
