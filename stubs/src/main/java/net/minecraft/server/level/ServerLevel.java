// A stand-in for the Minecraft type ServerLevel, not the real one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server level over flat layers (listed bottom up from the minimum height). */
public class ServerLevel extends Level {
    private final List<BlockState> layers;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, List<BlockState> layers) {
        super(dimension, false, minY, height, server.scoreboard());
        this.layers = List.copyOf(layers);
        this.dataStorage = new DimensionDataStorage(server.worldFolder().resolve("data")
                .resolve(dimension.m_135782_().toString().replace(':', '_')));
    }

    @Override
    public BlockState generatedAt(int y) {
        int layer = y - m_141937_();
        return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.f_50016_.m_49966_();
    }

    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public BlockPos m_220360_() { return m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(0, 0, 0)); }

    public Entity m_8791_(UUID id) {
        for (Entity entity : entities.values()) if (entity.m_20148_().equals(id)) return entity;
        return null;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** Nothing draws server particles here; returns how many players in the level would see the burst. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    /** Ticks every entity present at the start of the tick that is still in the level; the server
     * ticks its players itself. */
    public void tick() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.m_213877_() && entity.m_9236_() == this && !(entity instanceof ServerPlayer)) entity.m_8119_();
        }
    }
}
