// A stand-in for the Minecraft type MobSpawnType, not the real one.
package net.minecraft.world.entity;

public enum MobSpawnType { SPAWN_EGG }
