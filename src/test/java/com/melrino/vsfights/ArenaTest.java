/*
 * Drives the arena through a shared server fixture, with the tests run in a fixed order. Each test
 * starts from the world the previous one left, so the arena is built, then entered, then
 * protected. Requests are sent by number through req, and the returned state tag is checked for
 * phase, progress, placement and blocks. The last test uses a separate server built without the
 * arena dimension.
 */
package com.melrino.vsfights;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 1 (build), 2 (enter/leave) and 15 (protection and repair). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArenaTest extends ServerFixture {
    /**
     * The default air state, used to punch holes through managed writes.
     */
    static final BlockState AIR = Blocks.f_50016_.m_49966_();

    @Test @Order(1)
    void prepareBuildsTheStadiumOverTicksAndMovesTheHostIn() {
        // until polls its condition for at most the given number of ticks. The first wait catches
        // the build part-way, which shows the build advances over several ticks rather than
        // finishing in one.
        assertEquals("building", req(1, 0, 0).m_128461_("phase"));
        until(() -> state().m_128451_("progress") > 0 && state().m_128451_("progress") < 100, 20);
        until(() -> phase().equals("staging"), 400);
        assertEquals(100, state().m_128451_("progress"));
        assertTrue(state().m_128471_("inside"));
        assertSame(arena(), p.m_9236_());
        // The host stands at y 65, on top of the floor layer at 64.
        assertEquals(65.0, p.m_20186_());
        // The samples run from y 62, under the floor, up to 112, and out to x 16 on the SMALL
        // size, whose half width is 16.
        for (BlockPos at : List.of(new BlockPos(-5, 64, 3), new BlockPos(5, 64, 8), new BlockPos(16, 70, 0), new BlockPos(0, 112, 0), new BlockPos(0, 62, 0))) {
            assertFalse(arena().m_8055_(at).isAir(), at.toString());
            assertSame(ArenaService.stadiumBlock(at, ArenaSize.SMALL), arena().m_8055_(at));
        }
        // The two halves of the floor differ, so RED and BLUE are told apart.
        assertNotSame(arena().m_8055_(new BlockPos(-5, 64, 3)), arena().m_8055_(new BlockPos(5, 64, 3)));
        // The build leaves chunk tickets registered in the arena level.
        assertFalse(arena().m_7726_().tickets().isEmpty());
    }

    @Test @Order(2)
    void resetRebuildsAndCancelStopsTheBuild() {
        // A managed write opens a hole, so the reset that follows can be seen to rebuild it.
        ArenaProtection.managed(arena(), new BlockPos(3, 64, 3), () -> arena().m_7731_(new BlockPos(3, 64, 3), AIR, 3));
        assertEquals("building", req(4, 0, 0).m_128461_("phase"));
        until(() -> phase().equals("staging"), 400);
        assertFalse(arena().m_8055_(new BlockPos(3, 64, 3)).isAir());
        // A second build is started and then cancelled before it finishes.
        req(4, 0, 0);
        CompoundTag cancelled = req(11, 0, 0);
        assertFalse(VSFights.ARENA.building());
        assertEquals("Cancelled by the host", VSFights.ARENA.failure());
        assertEquals("cancelled", cancelled.m_128461_("winner"));
        assertFalse(cancelled.m_128471_("inside"));
        assertSame(game.server.m_129783_(), p.m_9236_());
        // With the build cancelled, there is no arena to enter.
        assertTrue(req(2, 0, 0).m_128461_("message").contains("Prepare an arena first"));
        // Later tests need a finished arena again.
        build(0, 0);
    }

    @Test @Order(3)
    void leavingReturnsToTheSavedPlace() {
        // Makes sure the host starts outside the arena.
        req(5, 0, 0);
        // This spot is saved on entry; the return is checked on x and z only.
        p.m_6021_(7.5, -60, 3.5);
        assertTrue(req(2, 0, 0).m_128471_("inside"));
        assertTrue(p.getPersistentData().m_128441_(BattleManager.RETURN_TAG));
        assertFalse(req(5, 0, 0).m_128471_("inside"));
        assertSame(game.server.m_129783_(), p.m_9236_());
        assertEquals(7.5, p.m_20185_());
        assertEquals(3.5, p.m_20189_());
        assertFalse(p.getPersistentData().m_128441_(BattleManager.RETURN_TAG));
    }

    @Test @Order(4)
    void reLoginAndRespawnKeepTheReturnPoint() {
        // Picks team 2 before entering, so the stored egg data can be checked after the respawn.
        req(7, 2, 0);
        req(2, 0, 0);
        game.server.m_6846_().logout(p);
        p = game.server.m_6846_().login("Dev");
        game.client.join(p);
        assertSame(arena(), p.m_9236_());
        // After a login inside the arena, the host is sent back to the saved place within a few
        // ticks.
        game.tick(6);
        assertSame(game.server.m_129783_(), p.m_9236_());
        assertEquals(7.5, p.m_20185_());
        assertTrue(req(2, 0, 0).m_128471_("inside"));
        ServerPlayer old = p;
        // Respawning keeps both the return point and the team.
        p = game.server.m_6846_().respawn(old);
        game.client.join(p);
        assertTrue(p.getPersistentData().m_128441_(BattleManager.RETURN_TAG));
        assertEquals(2, p.getPersistentData().m_128469_(BattleManager.EGG_TAG).m_128451_("team"));
        assertEquals(2, req(0, 0, 0).m_128451_("team"));
    }

    @Test @Order(5)
    void protectedArenaRefusesChangesAndTheScanRepairsDrift() {
        // Earlier tests may have left the host outside the arena.
        if (!p.m_9236_().equals(arena())) req(2, 0, 0);
        BlockPos floor = new BlockPos(-4, 64, 2), wall = new BlockPos(-17, 80, 0);
        BlockState before = arena().m_8055_(floor);
        assertFalse(p.breakBlock(floor));
        assertSame(before, arena().m_8055_(floor));
        assertFalse(p.placeBlock(new BlockPos(2, 66, 2), before));
        assertTrue(arena().m_8055_(new BlockPos(2, 66, 2)).isAir());
        // EVENT_BUS.post returns true when a listener cancelled the event.
        assertTrue(post(new LivingFallEvent(p)));
        // x 40 lies outside the SMALL arena's half width of 16, while x 3 is inside and allowed.
        assertTrue(post(new EntityTeleportEvent(p, 40, 70, 0)));
        assertFalse(post(new EntityTeleportEvent(p, 3, 70, 3)));
        assertTrue(post(new PistonEvent.Pre(arena(), new BlockPos(1, 65, 1))));
        EntityMobGriefingEvent grief = new EntityMobGriefingEvent(p);
        post(grief);
        assertEquals(Event.Result.DENY, grief.getResult());
        Creeper creeper = creeper(5.5, 5.5);
        // The creeper is gone after exploding, yet the floor under it still stands.
        creeper.explode();
        assertTrue(creeper.m_213877_());
        assertFalse(arena().m_8055_(new BlockPos(5, 64, 5)).isAir());
        // A protected block that drifted (here through a permitted write) is put back by the scan.
        ArenaProtection.managed(arena(), wall, () -> arena().m_7731_(wall, AIR, 3));
        assertTrue(arena().m_8055_(wall).isAir());
        // Within 45 ticks, the protection scan notices the hole and restores the wall.
        game.tick(45);
        assertSame(ArenaService.stadiumBlock(wall, ArenaSize.SMALL), arena().m_8055_(wall));
    }

    @Test @Order(6)
    void destructibleArenaOpensItsInteriorOnly() {
        // The third argument, 1, builds the arena destructible.
        req(1, 0, 1);
        until(() -> phase().equals("staging"), 400);
        assertTrue(state().m_128471_("destructible"));
        assertTrue(p.breakBlock(new BlockPos(-4, 64, 2)));
        assertTrue(p.placeBlock(new BlockPos(2, 66, 2), Blocks.f_50735_.m_49966_()));
        // y 62 lies under the breakable layers and x -17 is the wall, so both are still refused.
        assertFalse(p.breakBlock(new BlockPos(-4, 62, 2)));
        assertFalse(p.breakBlock(new BlockPos(-17, 80, 0)));
        assertFalse(post(new PistonEvent.Pre(arena(), new BlockPos(1, 65, 1))));
        // A piston at (1, 65, 1) may now move, while one at (3, 65, 1) is still cancelled.
        assertTrue(post(new PistonEvent.Pre(arena(), new BlockPos(3, 65, 1))));
        // The blast clears y 64 and 63 and stops at 62.
        creeper(6.5, 6.5).explode();
        assertTrue(arena().m_8055_(new BlockPos(6, 64, 6)).isAir());
        assertTrue(arena().m_8055_(new BlockPos(6, 63, 6)).isAir());
        assertFalse(arena().m_8055_(new BlockPos(6, 62, 6)).isAir());
    }

    @Test @Order(7)
    void aWorldWithoutTheArenaDimensionReportsTheFailure() {
        // This server has only an overworld level, so preparing an arena must fail and report why.
        MinecraftServer bare = new MinecraftServer(dir.resolve("bare"));
        bare.addLevel(new ServerLevel(bare, Level.OVERWORLD, -64, 384, List.of(Blocks.f_50752_.m_49966_())));
        ServerPlayer host = bare.m_6846_().login("Host");
        VSFights.BATTLES.handle(host, 1, 0, 0);
        CompoundTag state = VSFights.BATTLES.state(host);
        assertEquals("idle", state.m_128461_("phase"));
        assertEquals("Arena could not prepare: IllegalStateException. Try Build Arena again.", state.m_128461_("message"));
    }

    /**
     * True means a listener cancelled the event.
     */
    static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    static Creeper creeper(double x, double z) {
        Creeper creeper = (Creeper) mob("minecraft:creeper");
        // Spawns the creeper one block above the floor at the given x and z.
        creeper.m_6021_(x, 65, z);
        arena().m_7967_(creeper);
        return creeper;
    }
}
