package com.melrino.vsfights;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Issue 6: /vs tools outside the arena (job 16) and the direct-write checks of ArenaProtection (job 15). */
class ArenaProtectionTest extends ServerFixture {
    @Test
    void vsToolsOutsideTheArenaIsRefusedAndDirectWritesAreRefused() {
        // The menu's button (MenuTest) is off outside the arena; typed there, the command refuses.
        game.client.f_91074_.f_108617_.m_246623_("vs tools");
        game.tick(1);
        assertEquals(0, count("vsfights:start_control"));
        assertTrue(lastMessage().contains("Enter the arena first"), lastMessage());

        build(0, 0);
        // The build wrote the stadium through managed(...); a direct write is refused at the level
        // and, when it reaches the bound chunk section directly, there too.
        BlockPos floor = new BlockPos(-4, 64, 2);
        BlockState stadium = ArenaService.stadiumBlock(floor, ArenaSize.SMALL);
        BlockState air = Blocks.f_50016_.m_49966_();
        assertSame(stadium, arena().m_8055_(floor));
        assertFalse(arena().m_7731_(floor, air, 3));
        LevelChunk chunk = arena().m_46745_(floor);
        chunk.m_183278_(chunk.m_151564_(floor.m_123342_())).m_62986_(floor.m_123341_() & 15, floor.m_123342_() & 15, floor.m_123343_() & 15, air);
        assertSame(stadium, arena().m_8055_(floor));
    }
}
