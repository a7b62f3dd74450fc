// A stand-in for the Forge type NetworkDirection, not the real one.
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
