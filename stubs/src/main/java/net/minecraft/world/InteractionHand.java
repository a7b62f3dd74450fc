// A stand-in for the Minecraft type InteractionHand, not the real one.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
