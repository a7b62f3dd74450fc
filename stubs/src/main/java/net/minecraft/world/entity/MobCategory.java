// A stand-in for the Minecraft type MobCategory, not the real one.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
