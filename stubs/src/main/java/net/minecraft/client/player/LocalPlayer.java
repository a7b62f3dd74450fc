// A stand-in for the Minecraft type LocalPlayer, not the real one.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The client's copy of a server player (same JVM): it shares that player's inventory and abilities, and {@link #follow()} copies position and look. */
public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;
    private final Player server;

    public LocalPlayer(ClientLevel level, Player server, ClientPacketListener connection) {
        super(level, server.name());
        this.server = server;
        f_108617_ = connection;
        follow();
    }

    @Override public Inventory m_150109_() { return server.m_150109_(); }
    @Override public Abilities m_150110_() { return server.m_150110_(); }
    @Override public net.minecraft.world.item.ItemStack m_21120_(net.minecraft.world.InteractionHand hand) { return server.m_21120_(hand); }

    /** Takes the server player's position and look; the host calls it every client tick. */
    public void follow() {
        m_6021_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
    }
}
