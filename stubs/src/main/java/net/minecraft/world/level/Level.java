// A stand-in for the Minecraft type Level, not the real one.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public record PlayedSound(Player except, BlockPos at, SoundEvent sound) {}

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final int minY, height;
    private final Scoreboard scoreboard;
    private final WorldBorder border = new WorldBorder();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height, Scoreboard scoreboard) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minY = minY;
        this.height = height;
        this.scoreboard = scoreboard;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public Scoreboard m_6188_() { return scoreboard; }
    public WorldBorder m_6857_() { return border; }
    public int m_141937_() { return minY; }
    public int m_151558_() { return minY + height; }
    public int sectionCount() { return height >> 4; }
    public int m_151568_(int index) { return (minY >> 4) + index; }

    /** The state a fresh chunk holds at height y; flat levels override this. */
    public BlockState generatedAt(int y) { return Blocks.f_50016_.m_49966_(); }

    public LevelChunk m_46745_(BlockPos at) {
        int cx = at.m_123341_() >> 4, cz = at.m_123343_() >> 4;
        return chunks.computeIfAbsent(ChunkPos.m_45589_(cx, cz), key -> new LevelChunk(this, new ChunkPos(cx, cz)));
    }

    public BlockState m_8055_(BlockPos at) {
        // Outside the build height this stub gives plain air, while Minecraft gives void air
        // there.
        if (at.m_123342_() < minY || at.m_123342_() >= minY + height) return Blocks.f_50016_.m_49966_();
        return m_46745_(at).getBlockState(at);
    }

    /** Writes through the chunk's section; false outside the build height or when unchanged. */
    public boolean m_7731_(BlockPos at, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, client sync or lighting work happen here
        // as they would in Minecraft.
        if (at.m_123342_() < minY || at.m_123342_() >= minY + height) return false;
        return m_46745_(at).setBlockState(at, state) != state;
    }

    /** The first position above the highest non-air block of the column. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos at) {
        // The heightmap type is ignored and any non-air block counts, while Minecraft's types
        // differ in which blocks they count.
        LevelChunk chunk = m_46745_(at);
        for (int y = minY + height - 1; y >= minY; y--) {
            BlockPos probe = new BlockPos(at.m_123341_(), y, at.m_123343_());
            if (!chunk.getBlockState(probe).isAir()) return new BlockPos(at.m_123341_(), y + 1, at.m_123343_());
        }
        return new BlockPos(at.m_123341_(), minY, at.m_123343_());
    }

    /** Walks the ray in small steps and stops at the first non-air block. */
    public BlockHitResult m_45547_(ClipContext context) {
        // Block shapes and the block and fluid modes are not used: any non-air block stops the ray
        // at the sample point, and a miss still gives a block hit at the end point, while
        // Minecraft traces collision shapes and marks a miss as such.
        Vec3 from = context.from(), to = context.to();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        for (double step = 0; step < length; step += 0.05) {
            double f = step / length;
            Vec3 at = new Vec3(from.f_82479_ + dx * f, from.f_82480_ + dy * f, from.f_82481_ + dz * f);
            if (!m_8055_(BlockPos.m_274446_(at)).isAir()) return new BlockHitResult(at);
        }
        return new BlockHitResult(to);
    }

    public void m_5594_(Player except, BlockPos at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the listener, position and sound are recorded, while Minecraft plays the sound to
        // nearby players.
        playedSounds.add(new PlayedSound(except, at, sound));
    }

    public Entity m_6815_(int id) { return entities.get(id); }
    public Iterable<Entity> entities() { return entities.values(); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && intersects(box, entity.m_20191_()) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    /** Adds a new entity unless it is removed or an EntityJoinLevelEvent handler cancels it. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this)) || entity.m_213877_()) return false;
        addEntity(entity);
        return true;
    }

    public void addEntity(Entity entity) { entities.put(entity.m_19879_(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }
}
