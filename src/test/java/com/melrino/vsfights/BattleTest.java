/*
 * Runs whole matches on one arena built once for the class, with every test starting from a
 * cancelled and reset round. Fighters are hatched onto red or blue, a fight is started through the
 * countdown and its skip, and ticks run until the phase reaches finished. The finished state tag
 * gives winner, survivors, defeated, feed and roster. Outside damage, joined mobs, rematch, the
 * time limit and the Duel limit are each checked against that state.
 */
package com.melrino.vsfights;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 7 (start/stop), 8 (battle to a result), 9 (after a result) and 10 (Duel / Teams). */
class BattleTest extends ServerFixture {
    /**
     * One build serves every test; freshRound only clears the round.
     */
    @BeforeAll static void arenaReady() { build(0, 0); }
    /**
     * Cancels any match and resets the team before setting mode 1 and one rule. It then puts the
     * host at the centre and lets 10 ticks pass.
     */
    @BeforeEach void freshRound() { req(11, 0, 0); req(14, 0, 0); req(9, 1, 0); req(10, 0, 1); p.m_6021_(0.5, 65, 0.5); game.tick(10); }

    static void useControl(String id) {
        hold(8, id, 1);
        // The single tick lets the use reach the battle state before the state is read.
        p.useItem(InteractionHand.MAIN_HAND);
        game.tick(1);
    }

    static void fight() {
        // Request 3 starts the countdown and request 12 ends it, so the fight is running as soon
        // as this returns.
        req(3, 0, 0);
        req(12, 0, 0);
        assertEquals("running", phase());
    }

    @Test
    void startControlCountsDownAndTheStopControlRestages() {
        hatch("zombie", true);
        useControl("vsfights:start_control");
        // One red fighter alone is refused.
        assertEquals("Place at least one fighter on each team first.", state().m_128461_("message"));
        Mob pig = hatch("pig", false);
        game.tick(10);
        useControl("vsfights:start_control");
        assertEquals("countdown", phase());
        // The countdown is 60 ticks. After 30 the pig is still held in place, and 31 more carry
        // the match past the end of the countdown.
        assertEquals(60, state().m_128451_("countdown"));
        double x = pig.m_20185_();
        game.tick(30);
        assertTrue(pig.m_21525_());
        assertEquals(x, pig.m_20185_());
        game.tick(31);
        assertEquals("running", phase());
        // Once the fight is running, the flags checked above are clear and the pig has a target.
        assertFalse(pig.m_21525_() || pig.m_20147_());
        assertNotNull(pig.m_5448_());
        useControl("vsfights:stop_control");
        assertEquals("staging", phase());
        // Stopping removes every fighter and returns the round to staging.
        assertTrue(fighters().isEmpty());
        // The Skip request ends a countdown at once.
        hatch("zombie", true);
        hatch("pig", false);
        req(3, 0, 0);
        assertEquals("countdown", phase());
        assertEquals("running", req(12, 0, 0).m_128461_("phase"));
    }

    @Test
    void fightersHitEachOtherUntilOneSideIsOut() {
        Mob zombie = hatch("zombie", true), pig = hatch("pig", false);
        // Staged fighters take no damage.
        assertFalse(pig.m_6469_(zombie.m_269291_().m_269333_(zombie), 5));
        fight();
        game.tick(40);
        // A pig starts at 10 health and a zombie at 20, so a drop in either shows that a hit
        // landed.
        assertTrue(pig.m_21223_() < 10 || zombie.m_21223_() < 20, "someone was hit");
        // Only opponents hurt fighters; damage without a source still lands.
        assertFalse(pig.m_6469_(new DamageSource("player", p, p), 1));
        float before = zombie.m_21223_();
        assertTrue(zombie.m_6469_(new DamageSource("fall", null, null), 1));
        assertEquals(before - 1, zombie.m_21223_());
        // Red's zombie should outlast the pig within 400 ticks.
        until(() -> phase().equals("finished"), 400);
        CompoundTag result = state();
        assertEquals("red", result.m_128461_("winner"));
        assertEquals(1, result.m_128451_("survivors"));
        assertEquals(1, result.m_128451_("defeated"));
        String feed = ((CompoundTag) result.m_128437_("feed", 10).get(0)).m_128461_("text");
        assertTrue(feed.contains(" defeated "), feed);
        assertTrue(pig.m_213877_());
        // Defeated fighters drop no experience.
        assertEquals(0, pig.experienceDropped);
        // The winner is held at once and removed within 200 ticks, while the roster keeps both
        // fighters for a rematch.
        assertTrue(zombie.m_21525_());
        game.tick(200);
        assertTrue(zombie.m_213877_());
        assertEquals(2, state().m_128437_("roster", 10).size());
        assertTrue(state().m_128471_("canRematch"));
        // Rematch respawns the same setup.
        req(13, 0, 0);
        until(() -> fighters().size() == 2, 100);
        assertEquals("staging", phase());
        // RED and BLUE have ordinals 1 and 2, so a sum of 3 means one fighter on each side.
        assertEquals(Side.RED.ordinal() + Side.BLUE.ordinal(), side(fighters().get(0)) + side(fighters().get(1)));
        fight();
        // A rematch is refused while a fight runs.
        assertTrue(req(13, 0, 0).m_128461_("message").startsWith("Rematch is available"));
        CompoundTag cancelled = req(11, 0, 0);
        assertEquals("cancelled", cancelled.m_128461_("winner"));
        assertEquals("staging", req(14, 0, 0).m_128461_("phase"));
        assertTrue(fighters().isEmpty());
    }

    @Test
    void tunedPowerScalesHitsAndTheTimeLimitEndsInADraw() {
        // Rule 2 is set to 5 and rule 0 to 0. The draw below comes at 6000 elapsed ticks, which is
        // 5 minutes at 20 ticks a second.
        req(10, 2, 5);
        req(10, 0, 0);
        Mob a = hatch("zombie", true), b = hatch("zombie", false);
        // Health of 100000 keeps both fighters alive until the limit. b's power of 200 turns a hit
        // of 10 into 20 damage on a.
        tune(a, new FighterTuning(100_000, 10, 100));
        tune(b, new FighterTuning(100_000, 200, 100));
        fight();
        float health = a.m_21223_();
        a.m_6469_(b.m_269291_().m_269333_(b), 10);
        assertEquals(health - 20, a.m_21223_(), 0.01);
        // Waiting 6100 ticks leaves a margin over the 6000-tick limit.
        until(() -> phase().equals("finished"), 6100);
        assertEquals("draw", state().m_128461_("winner"));
        assertEquals(6000, state().m_128451_("elapsed"));
    }

    @Test
    void creeperDetonationKnocksBothOutIntoADraw() {
        Mob creeper = hatch("creeper", true);
        hatch("zombie", false);
        fight();
        until(() -> phase().equals("finished"), 300);
        assertTrue(creeper.m_213877_());
        assertEquals("draw", state().m_128461_("winner"));
        // The blast also takes out the zombie, so both fighters count as defeated.
        assertEquals(2, state().m_128451_("defeated"));
    }

    @Test
    void summonedVexesAndConvertedMobsJoinTheirSide() {
        Mob zombie = hatch("zombie", true);
        hatch("pig", false);
        fight();
        Vex vex = (Vex) mob("minecraft:vex");
        // Owned by the red zombie, the vex joins red and is not held.
        vex.setOwner(zombie);
        vex.m_6021_(-2, 65, 0);
        arena().m_7967_(vex);
        assertEquals(Side.RED.ordinal(), side(vex));
        assertFalse(vex.m_21525_());
        Mob skeleton = mob("minecraft:skeleton");
        skeleton.m_6021_(zombie.m_20185_(), 65, zombie.m_20189_());
        arena().m_7967_(skeleton);
        // The conversion event passes the zombie's side to the skeleton before the zombie is
        // removed.
        MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Post(zombie, skeleton));
        zombie.m_146870_();
        game.tick(1);
        assertEquals("running", phase());
        assertEquals(Side.RED.ordinal(), side(skeleton));
        // The vex, the skeleton and the pig make 3 alive.
        assertEquals(3, req(0, 0, 0).m_128451_("redAlive") + state().m_128451_("blueAlive"));
        // A fighter that leaves the match makes it a no contest.
        skeleton.m_146870_();
        game.tick(2);
        assertEquals("no_contest", state().m_128461_("winner"));
    }

    @Test
    void duelTakesOneFighterPerSide() {
        hatch("zombie", true);
        hatch("zombie", true);
        // Duel is refused while two fighters stand on one side, and allowed after a reset.
        assertEquals("Reset the team battle before choosing Duel.", req(9, 0, 0).m_128461_("message"));
        req(14, 0, 0);
        assertEquals(0, req(9, 0, 0).m_128451_("mode"));
        hatch("zombie", true);
        int eggs = count("minecraft:zombie_spawn_egg");
        game.tick(4);
        // A second red egg is refused, the egg is handed back and the message explains why.
        throwEgg("zombie", 90, 20);
        game.tick(30);
        assertEquals(1, fighters().size());
        assertEquals(eggs, count("minecraft:zombie_spawn_egg"));
        assertTrue(state().m_128461_("message").startsWith("Duel allows one fighter per side"));
        hatch("pig", false);
        fight();
        // Mode changes are refused once the fight runs, and allowed again after a cancel.
        assertTrue(req(9, 1, 0).m_128461_("message").startsWith("Change mode before the fight"));
        req(11, 0, 0);
        assertEquals(1, req(9, 1, 0).m_128451_("mode"));
    }
}
