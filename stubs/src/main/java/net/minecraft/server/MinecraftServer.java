// A stand-in for the Minecraft type MinecraftServer, not the real one.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/** The integrated server: its levels, players and scoreboard (phase 2: the tick loop). */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final java.nio.file.Path worldFolder;
    private int tickCount;

    public MinecraftServer(java.nio.file.Path worldFolder) { this.worldFolder = worldFolder; }

    public java.nio.file.Path worldFolder() { return worldFolder; }
    public Scoreboard scoreboard() { return scoreboard; }
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    public Iterable<ServerLevel> levels() { return levels.values(); }
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList m_6846_() { return players; }
    public int tickCount() { return tickCount; }

    /** One server tick: every level ticks its entities. */
    public void tickLevels() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Creates the levels, loads saved data and posts RegisterCommandsEvent (phase 2). */
    public void start() { throw new UnsupportedOperationException("MinecraftServer.start: not written yet"); }
    /** One tick: ServerTickEvent START, queued tasks, levels, players, END (phase 2). */
    public void tick() { throw new UnsupportedOperationException("MinecraftServer.tick: not written yet"); }
    /** ServerStoppingEvent, then saved data written (phase 2). */
    public void stop() { throw new UnsupportedOperationException("MinecraftServer.stop: not written yet"); }
}
