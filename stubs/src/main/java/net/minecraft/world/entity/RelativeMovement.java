// A stand-in for the Minecraft type RelativeMovement, not the real one.
package net.minecraft.world.entity;

public enum RelativeMovement { Y_ROT, X_ROT }
