// A stand-in for the Minecraft type PlayerList, not the real one.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The online players. The first name to log in owns the world (permission level 4); a player's
 * persistent data and position are saved in the world folder (playerdata/NAME.dat) at logout. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private String owner;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }


    private File file(String name) { return server.worldFolder().resolve("playerdata").resolve(name + ".dat").toFile(); }

    /** Creates the named player (an offline-mode UUID from its name) at its saved place, or at the
     * overworld spawn, connects it and posts PlayerLoggedInEvent. */
    public ServerPlayer login(String name) {
        if (owner == null) owner = name;
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        double x = spawn.m_123341_() + 0.5, y = spawn.m_123342_(), z = spawn.m_123343_() + 0.5;
        float yaw = 0, pitch = 0;
        CompoundTag saved = null;
        try {
            if (file(name).exists()) saved = NbtIo.readCompressed(file(name));
        } catch (IOException error) { throw new UncheckedIOException(error); }
        if (saved != null) {
            ServerLevel at = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("dimension"))));
            if (at != null) {
                level = at;
                x = saved.m_128459_("x"); y = saved.m_128459_("y"); z = saved.m_128459_("z");
                yaw = saved.m_128457_("yaw"); pitch = saved.m_128457_("pitch");
            }
        }
        ServerPlayer player = new ServerPlayer(server, level, name, name.equals(owner) ? 4 : 0);
        player.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        if (saved != null) for (String key : saved.m_128469_("ForgeData").m_128431_())
            player.getPersistentData().m_128365_(key, saved.m_128469_("ForgeData").m_128423_(key));
        player.m_6021_(x, y, z);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        new ServerGamePacketListenerImpl(new Connection(), player);
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Posts PlayerLoggedOutEvent, saves the player, disconnects it and takes it out of the world. */
    public void logout(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag saved = new CompoundTag();
        saved.m_128359_("dimension", player.m_9236_().m_46472_().m_135782_().toString());
        saved.m_128347_("x", player.m_20185_());
        saved.m_128347_("y", player.m_20186_());
        saved.m_128347_("z", player.m_20189_());
        saved.m_128350_("yaw", player.m_146908_());
        saved.m_128350_("pitch", player.m_146909_());
        saved.m_128365_("ForgeData", player.getPersistentData().m_6426_());
        try {
            Files.createDirectories(file(player.name()).toPath().getParent());
            NbtIo.writeCompressed(saved, file(player.name()));
        } catch (IOException error) { throw new UncheckedIOException(error); }
        player.f_8906_.f_9742_.disconnect();
        players.remove(player);
        player.m_146870_();
    }

    /** Replaces the player by a fresh one at the overworld spawn (same UUID and connection) and
     * posts PlayerEvent.Clone, as the game does after a death. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        ServerPlayer player = new ServerPlayer(server, level, old.name(), old.m_20310_(4) ? 4 : 0);
        player.m_20084_(old.m_20148_());
        player.m_6021_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        new ServerGamePacketListenerImpl(old.f_8906_.f_9742_, player);
        old.m_146870_();
        players.set(players.indexOf(old), player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        return player;
    }
}
