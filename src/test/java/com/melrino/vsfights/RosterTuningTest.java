/*
 * Tests roster editing through menu requests (despawn, release, reassign, clear by side) and
 * fighter tuning, both by the held tools and by the tune packet. The arena is built once for the
 * class; before each test requests 11 and 14 are sent, the player goes back to 0.5, 65, 0.5
 * without sneaking, and five ticks run.
 */
package com.melrino.vsfights;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 13 (roster editing) and 14 (fighter tuning). */
class RosterTuningTest extends ServerFixture {
    @BeforeAll static void arenaReady() { build(0, 0); }
    @BeforeEach void freshRound() { req(11, 0, 0); req(14, 0, 0); p.m_6021_(0.5, 65, 0.5); p.setShiftKeyDown(false); game.tick(5); }

    @Test
    void removeReleaseReassignAndClear() {
        // a and b are thrown to RED, c and d to BLUE.
        Mob a = hatch("zombie", true), b = hatch("zombie", true), c = hatch("pig", false), d = hatch("pig", false);
        // Request 18 with extra 1 despawns the fighter, leaving three roster rows.
        assertEquals("1 participant(s) explicitly despawned.", req(18, a.m_19879_(), 1).m_128461_("message"));
        assertTrue(a.m_213877_());
        assertEquals(3, state().m_128437_("roster", 10).size());
        // Extra 0 releases instead: b goes to the server's m_129783_ level, keeps none of the four
        // checked flags, and loses FIGHTER_TAG and its team.
        assertEquals("1 participant(s) released from the arena.", req(18, b.m_19879_(), 0).m_128461_("message"));
        assertSame(game.server.m_129783_(), b.m_9236_());
        assertFalse(b.m_213877_() || b.m_21525_() || b.m_20147_() || b.m_146886_());
        assertFalse(b.getPersistentData().m_128441_(BattleManager.FIGHTER_TAG));
        assertNull(b.m_5647_());
        // Request 19 reassigns; a released mob is refused, while BLUE c moves to RED in both its
        // tag and its roster row and joins a vsr_ team.
        assertEquals("Select a living staged participant.", req(19, b.m_19879_(), 1).m_128461_("message"));
        req(19, c.m_19879_(), 1);
        assertEquals(Side.RED.ordinal(), side(c));
        assertEquals(Side.RED.ordinal(), row(c).m_128451_("side"));
        assertTrue(c.m_5647_().m_5758_().startsWith("vsr_"));
        assertEquals("Reassign before the countdown, outside a tournament.", req(19, c.m_19879_(), 0).m_128461_("message"));
        // Request 20 with value 1 removes c, now on RED, and leaves only d.
        req(20, 1, 1);
        assertTrue(c.m_213877_());
        assertEquals(1, fighters().size());
        // Editing a running match cancels it first.
        hatch("zombie", true);
        req(3, 0, 0);
        assertEquals("countdown", phase());
        req(20, 0, 1);
        assertEquals("cancelled", state().m_128461_("winner"));
        assertTrue(d.m_213877_());
        assertEquals("No matching managed participants remain.", req(20, 0, 1).m_128461_("message"));
    }

    @Test
    void toolsAreGivenOnJoinAndByRequest() {
        // The join hands out exactly one of each of the six tools.
        for (String tool : new String[] {"health_tool", "power_tool", "scale_tool", "hp_pulse", "start_control", "stop_control"})
            assertEquals(1, count("vsfights:" + tool), tool);
        clear(s -> s.m_150930_(item("vsfights:power_tool")));
        // Request 23 gives back the missing power tool but adds no second one when one is already
        // held.
        req(23, 0, 0);
        assertEquals(1, count("vsfights:power_tool"));
        req(23, 0, 0);
        assertEquals(1, count("vsfights:power_tool"));
    }

    @Test
    void toolsTuneTheFighterTheyAreUsedOn() {
        Mob zombie = hatch("zombie", true);
        // On a zombie (max 20) the health tool raises max and current health to 25; sneaking
        // lowers it by 6 to 19.
        hold(1, "vsfights:health_tool", 1);
        p.interact(zombie);
        assertEquals(25.0F, zombie.m_21233_());
        assertEquals(25.0F, zombie.m_21223_());
        p.setShiftKeyDown(true);
        p.interact(zombie);
        assertEquals(19.0F, zombie.m_21233_());
        p.setShiftKeyDown(false);
        // Aim at the fighter and use the power, then the scale tool.
        double dx = zombie.m_20185_() - p.m_20185_(), dz = zombie.m_20189_() - p.m_20189_(), dy = zombie.m_20186_() + 1 - p.m_146892_().f_82480_;
        p.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        p.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        hold(1, "vsfights:power_tool", 1);
        p.useItem(InteractionHand.MAIN_HAND);
        // Power goes to 125; the scale tool sets scale 110, so width 0.6 × 1.1 = 0.66.
        assertEquals(125, row(zombie).m_128469_("tuning").m_128451_("power"));
        hold(1, "vsfights:scale_tool", 1);
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0.66F, zombie.m_20205_(), 1e-4);
        assertEquals(110, row(zombie).m_128469_("tuning").m_128451_("scale"));
        // Turning 90° away makes the aim miss, which gives the tune_aim message.
        p.m_146922_(p.m_146908_() + 90);
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(tr("message.vsfights.tune_aim"), lastMessage());
        // The HP pulse hits for 5% of max health, sneaking heals, and outside a match it stops at 1%.
        hold(1, "vsfights:hp_pulse", 1);
        p.interact(zombie);
        // One pulse takes 5% of max 19, which is 0.95.
        assertEquals(19.0F - 0.95F, zombie.m_21223_(), 1e-4);
        p.setShiftKeyDown(true);
        p.interact(zombie);
        assertEquals(19.0F, zombie.m_21223_(), 1e-4);
        p.setShiftKeyDown(false);
        // Twenty-five hits would pass zero, but outside a match health stops at 1% of max, 0.19,
        // and max health is untouched.
        for (int i = 0; i < 25; i++) p.interact(zombie);
        assertEquals(0.19F, zombie.m_21223_(), 1e-4);
        assertEquals(19.0F, zombie.m_21233_());
    }

    @Test
    void theTunePacketSetsHealthPowerAndScale() {
        Mob zombie = hatch("zombie", true);
        zombie.m_21153_(10);
        // Health 10 of 20 is half, and it stays half of the new max: 50 of 100; scale 50 halves
        // the width to 0.3.
        tune(zombie, new FighterTuning(100, 200, 50));
        // The override replaces the max health instead of adding to it.
        assertEquals(100.0F, zombie.m_21233_());
        assertEquals(50.0F, zombie.m_21223_());
        assertEquals(0.3F, zombie.m_20205_(), 1e-4);
        assertEquals(tr("message.vsfights.tuned", zombie.m_7755_().getString(), 100, 200, 50), lastMessage());
        assertEquals(200, row(zombie).m_128469_("tuning").m_128451_("power"));
        int said = p.messages.size();
        // Power 5, health 100001 and scale 301 are each refused with exactly one tune_unavailable
        // message and no change to max health.
        for (FighterTuning bad : new FighterTuning[] {new FighterTuning(100, 5, 100), new FighterTuning(100_001, 100, 100), new FighterTuning(100, 100, 301)}) {
            tune(zombie, bad);
            assertEquals(++said, p.messages.size());
            assertEquals(tr("message.vsfights.tune_unavailable"), lastMessage());
        }
        assertEquals(100.0F, zombie.m_21233_());
        // Back to native: the override goes, and outside the arena no tuning applies.
        tune(zombie, FighterTuning.NATIVE);
        assertEquals(20.0F, zombie.m_21233_());
        assertEquals(0.6F, zombie.m_20205_(), 1e-4);
        req(5, 0, 0);
        tune(zombie, new FighterTuning(40, 100, 100));
        assertEquals(tr("message.vsfights.tune_unavailable"), lastMessage());
        req(2, 0, 0);
    }
}
