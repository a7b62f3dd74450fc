/*
 * Blocks writes to protected arena positions on server levels through two checks. denies looks up
 * the service attached to a level, and deniesSection rebuilds a world position from the owner that
 * bindChunk recorded for a chunk section. A service calls attach before bindChunk, so stale
 * bindings from its earlier session are dropped first, and it calls detach when the session ends.
 * Writes wrapped in managed carry a thread-local permit for one level and one position, which both
 * checks honour.
 */
package com.melrino.vsfights;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Denies changes to protected arena blocks, both by level and by bound chunk
 * section, unless the change runs inside managed(...) for that exact position.
 */
public final class ArenaProtection {
    private static final Map<ServerLevel, ArenaService> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Each section keeps its chunk's level, service and block origin, so a section-level check can
     * rebuild a BlockPos from local coordinates.
     */
    private static final Map<LevelChunkSection, SectionOwner> SECTIONS = new ConcurrentHashMap<>();
    private static final ThreadLocal<WritePermit> MANAGED = new ThreadLocal<>();

    private ArenaProtection() {}

    static void attach(ServerLevel level, ArenaService service) {
        // Drops sections bound during this service's earlier session before the service takes the
        // level.
        SECTIONS.entrySet().removeIf(entry -> entry.getValue().service == service);
        ACTIVE.put(level, service);
    }

    static void detach(ServerLevel level, ArenaService service) {
        // The two-argument remove leaves the entry alone if another service has since attached to
        // the level.
        if (level != null) ACTIVE.remove(level, service);
        SECTIONS.entrySet().removeIf(entry -> entry.getValue().service == service);
    }

    static boolean owns(ServerLevel level, ArenaService service) {
        return ACTIVE.get(level) == service;
    }

    static void bindChunk(LevelChunk chunk, ArenaService service) {
        if (!(chunk.m_62953_() instanceof ServerLevel level)) return;
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int index = 0; index < sections.length; index++) {
            if (sections[index] != null) {
                // The y origin is the value for this section index shifted left by four, that is,
                // multiplied by 16, alongside the chunk's x and z block origins.
                SECTIONS.put(sections[index], new SectionOwner(
                    level, service,
                    chunk.m_7697_().m_45604_(),
                    level.m_151568_(index) << 4,
                    chunk.m_7697_().m_45605_()
                ));
            }
        }
    }

    public static boolean denies(Level level, BlockPos at) {
        if (!(level instanceof ServerLevel server)) return false;
        WritePermit permit = MANAGED.get();
        // A permit exempts only the one position on the one level it names, and every other write
        // still goes to the service check.
        if (permit != null && permit.level == server && permit.at.equals(at)) return false;
        ArenaService service = ACTIVE.get(server);
        return service != null && service.protectedBlock(at);
    }

    public static boolean deniesSection(LevelChunkSection section, int x, int y, int z) {
        SectionOwner owner = SECTIONS.get(section);
        // A binding whose service no longer owns the level is ignored, so sections left from a
        // replaced session deny nothing.
        if (owner == null || ACTIVE.get(owner.level) != owner.service) return false;
        // Masking with 15 keeps each local coordinate in 0..15, so x = 18 becomes 2 before the
        // section origin is added.
        BlockPos at = new BlockPos(owner.x + (x & 15), owner.y + (y & 15), owner.z + (z & 15));
        WritePermit permit = MANAGED.get();
        return (permit == null || permit.level != owner.level || !permit.at.equals(at))
            && owner.service.protectedBlock(at);
    }

    static <T> T managed(ServerLevel level, BlockPos at, Supplier<T> write) {
        // Restoring the previous permit, or removing the entry when there was none, keeps nested
        // calls correct.
        WritePermit previous = MANAGED.get();
        MANAGED.set(new WritePermit(level, at.m_7949_()));
        try {
            return write.get();
        } finally {
            if (previous == null) {
                MANAGED.remove();
            } else {
                MANAGED.set(previous);
            }
        }
    }

    private record SectionOwner(ServerLevel level, ArenaService service, int x, int y, int z) {}
    private record WritePermit(ServerLevel level, BlockPos at) {}
}
