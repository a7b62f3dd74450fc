// A stand-in for the Minecraft type LevelChunk, not the real one.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    /** Fills each section from the level's generated layers. */
    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.sectionCount()];
        for (int i = 0; i < sections.length; i++) {
            int baseY = level.m_151568_(i) << 4;
            LevelChunkSection section = new LevelChunkSection(level.generatedAt(baseY + 15));
            for (int y = 0; y < 16; y++) {
                BlockState layer = level.generatedAt(baseY + y);
                if (layer != section.m_62982_(0, y, 0))
                    for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) section.m_62986_(x, y, z, layer);
            }
            sections[i] = section;
        }
    }

    public Level m_62953_() { return level; }
    public ChunkPos m_7697_() { return pos; }
    public LevelChunkSection[] m_7103_() { return sections; }
    public LevelChunkSection m_183278_(int index) { return sections[index]; }
    public int m_151564_(int y) { return (y >> 4) - (level.m_141937_() >> 4); }

    public BlockState getBlockState(BlockPos at) {
        // A height outside the chunk's sections throws here, while Minecraft's chunk gives air for
        // it.
        return sections[m_151564_(at.m_123342_())].m_62982_(at.m_123341_(), at.m_123342_(), at.m_123343_());
    }

    /** Writes through the section and returns the previous state. */
    public BlockState setBlockState(BlockPos at, BlockState state) {
        // The previous state is returned even when unchanged, while Minecraft returns null in that
        // case.
        return sections[m_151564_(at.m_123342_())].m_62986_(at.m_123341_(), at.m_123342_(), at.m_123343_(), state);
    }
}
