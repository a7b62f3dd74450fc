package com.melrino.vsfights;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Issue 6: the /vs tools command and the direct-write checks of ArenaProtection (jobs 15, 16). */
class ArenaProtectionTest extends ServerFixture {
    static void vsTools() {
        game.client.f_91074_.f_108617_.m_246623_("vs tools");
        game.tick(1);
    }

    @Test
    void vsToolsGivesTheControlsOnlyInsideTheArenaAndDirectWritesAreRefused() {
        vsTools();
        assertEquals(0, count("vsfights:start_control"));
        assertTrue(lastMessage().contains("Enter the arena first"), lastMessage());

        build(0, 0);
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_41720_() instanceof BattleControlItem) p.m_150109_().setItem(i, ItemStack.f_41583_);
        vsTools();
        assertEquals(1, count("vsfights:start_control"));
        assertEquals(1, count("vsfights:stop_control"));
        vsTools();
        assertEquals(1, count("vsfights:start_control"), "controls already held are not given twice");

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
        // Inside managed(...) for that exact position the write goes through.
        assertTrue(ArenaProtection.managed(arena(), floor, () -> arena().m_7731_(floor, air, 3)));
        assertTrue(arena().m_8055_(floor).isAir());
    }
}
