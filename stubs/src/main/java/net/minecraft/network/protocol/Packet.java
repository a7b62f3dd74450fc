// A stand-in for the Minecraft type Packet, not the real one.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
