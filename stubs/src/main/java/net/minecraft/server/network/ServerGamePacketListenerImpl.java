// A stand-in for the Minecraft type ServerGamePacketListenerImpl, not the real one.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.player = player;
        player.f_8906_ = this;
    }

    /** Teleports within the level; relative flags keep those parts added to the current ones. */
    public void m_9780_(double x, double y, double z, float yaw, float pitch, Set<RelativeMovement> relative) {
        float newYaw = relative.contains(RelativeMovement.Y_ROT) ? player.m_146908_() + yaw : yaw;
        float newPitch = relative.contains(RelativeMovement.X_ROT) ? player.m_146909_() + pitch : pitch;
        player.m_6021_(x, y, z);
        player.m_146922_(newYaw);
        player.m_146926_(newPitch);
    }
}
