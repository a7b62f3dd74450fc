// A stand-in for the Minecraft type ClientPacketListener, not the real one.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

/** The client's end of the connection. Commands go to the host, which runs them on the server as this player. */
public class ClientPacketListener {
    private final Consumer<String> commands;

    public ClientPacketListener(Consumer<String> commands) { this.commands = commands; }

    /** Runs a command given without its leading slash. */
    public void m_246623_(String command) { commands.accept(command); }
}
