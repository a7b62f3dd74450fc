// A stand-in for the Forge type EventPriority, not the real one.
package net.minecraftforge.eventbus.api;

/** Handlers run in declaration order: HIGHEST first. */
public enum EventPriority { HIGHEST, NORMAL, LOWEST }
