// A stand-in for the Forge type NetworkEvent, not the real one.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a message consumer learns about the packet it handles. */
    public static class Context {
        private final ServerPlayer sender;
        /** The sender is the player a message to the server came from, null for messages to the client. */
        public Context(ServerPlayer sender) { this.sender = sender; }
        public ServerPlayer getSender() { return sender; }
        /** Delivery happens once either way, so nothing reads the flag. */
        public void setPacketHandled(boolean handled) { }
    }
}
