// A stand-in for the Minecraft type ClientGamePacketListener, not the real one.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
