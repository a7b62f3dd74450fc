// A stand-in for the Minecraft type Connection, not the real one.
package net.minecraft.network;

/** The in-JVM link between the server player and the client; open until disconnected. */
public class Connection {
    private final Object channel = new Object();
    private boolean connected = true;

    /** Stands for the netty channel, which is not served here; only its presence is read. */
    public Object channel() { return connected ? channel : null; }
    public boolean m_129536_() { return connected; }
    public void disconnect() { connected = false; }
}
