// A stand-in for the Minecraft type ServerPlayer, not the real one.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public boolean m_20310_(int level) { return permissionLevel >= level; }
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** Moves the player, across levels when the target is another one. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addEntity(this);
        }
        m_6021_(x, y, z);
        yRot = yaw;
        xRot = pitch;
    }
}
