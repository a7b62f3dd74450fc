/*
 * Tests thrown eggs, egg stamps and personal defaults, inventory eggs sent to a side, and Fight
 * Director batches, mostly through numbered requests sent with req and VsNetwork.requestBatch. The
 * arena is built once; before each test freshRound sends a set of requests, moves the host to
 * (0.5, 65, 0.5), waits 4 ticks and clears all entities, so no test relies on another's fighters.
 * As the asserts show, fighters on the red side stand at x below 0 and blue at x 0 or above. Egg
 * stack sizes are counted after each step to show whether a throw used an egg, was refused or was
 * refunded.
 */
package com.melrino.vsfights;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 3 (thrown eggs), 4 (egg styles), 5 (inventory egg to a side) and 6 (batch deployment). */
class EggTest extends ClientFixture {
    /**
     * Spawn egg item ids given to the host.
     */
    static final String ZOMBIE = "minecraft:zombie_spawn_egg", PIG = "minecraft:pig_spawn_egg";

    /**
     * Built once for the whole class.
     */
    @BeforeAll static void arenaReady() { build(0, 0); }
    /**
     * req(10, 8, …) and req(10, 7, …) set back to 0 the reveal length and hard limit that tests
     * change; the 4-tick wait also clears the throw throttle seen in
     * throwsAreThrottledAndTheHardLimitRefuses.
     */
    @BeforeEach void freshRound() { req(14, 0, 0); req(9, 1, 0); req(10, 8, 0); req(10, 7, 0); p.m_6021_(0.5, 65, 0.5); game.tick(4); clear(s -> true); }

    /**
     * True while any BattleEggProjectile is in the arena, that is, while an egg is still in the
     * air.
     */
    static boolean flying() {
        for (Entity e : arena().entities()) if (e instanceof BattleEggProjectile) return true;
        return false;
    }

    @Test
    void thrownEggLandsRevealsForTheRuleTicksAndJoinsTheSideItLandsOn() {
        // A 30-tick reveal, so the loop below must count roughly 30 ticks from landing to fighter.
        req(10, 8, 30);
        ItemStack held = hold(0, ZOMBIE, 3);
        throwEgg("zombie", 90, 20);
        // The throw used one of the three eggs.
        assertEquals(2, held.m_41613_());
        assertTrue(flying());
        until(() -> !flying(), 40);
        int landed = 0;
        // Counts ticks after landing until a fighter exists, giving up after 60; 28 to 31 allows
        // for the ticks spent noticing the landing.
        while (fighters().isEmpty() && landed < 60) { game.tick(1); landed++; }
        assertTrue(landed >= 28 && landed <= 31, "reveal took " + landed);
        Mob zombie = fighters().get(0);
        assertTrue(zombie.m_20185_() < 0);
        assertEquals(Side.RED.ordinal(), side(zombie));
        assertTrue(zombie.m_21525_() && zombie.m_20147_() && zombie.m_146886_());
        Mob pig = hatch("pig", false);
        assertTrue(pig.m_20185_() >= 0);
        assertEquals(Side.BLUE.ordinal(), side(pig));
        CompoundTag state = req(0, 0, 0);
        assertEquals(1, state.m_128451_("redAlive"));
        assertEquals(1, state.m_128451_("blueAlive"));
        // One fighter per side is enough for canStart.
        assertTrue(state.m_128471_("canStart"));
    }

    @Test
    void eggsFromAnOldRoundOutsideTheArenaOrBelowY56AreRefunded() {
        hold(0, ZOMBIE, 5);
        throwEgg("zombie", 90, 0);
        // The throw used one egg, and req(14, 0, 0) refunds the one still in flight, bringing the
        // count back from 4 to 5.
        assertEquals(4, count(ZOMBIE));
        req(14, 0, 0);
        assertEquals(5, count(ZOMBIE));
        p.m_6021_(12.5, 65, 0.5);
        throwEgg("zombie", -90, 0);
        until(() -> !flying(), 40);
        // This egg lands but is refunded too, so the count stays at 5.
        assertEquals(5, count(ZOMBIE));
        p.m_6021_(21.5, 70, 0.5);
        game.tick(4);
        throwEgg("zombie", -90, 0);
        until(() -> !flying(), 60);
        assertEquals(5, count(ZOMBIE));
        assertTrue(fighters().isEmpty());
        // Outside the arena a spawn egg is not thrown at all.
        req(5, 0, 0);
        throwEgg("zombie", 90, 0);
        assertFalse(flying());
        assertEquals(5, count(ZOMBIE));
        req(2, 0, 0);
    }

    @Test
    void throwsAreThrottledAndTheHardLimitRefuses() {
        ItemStack held = hold(0, ZOMBIE, 5);
        // The second throw right after the first is refused; 3 ticks later the third is still
        // refused, and only after a 4th tick does one go through, taking the stack from 4 to 3.
        throwEgg("zombie", 90, 20);
        throwEgg("zombie", 90, 20);
        assertEquals(4, held.m_41613_());
        game.tick(3);
        throwEgg("zombie", 90, 20);
        assertEquals(4, held.m_41613_());
        game.tick(1);
        throwEgg("zombie", 90, 20);
        assertEquals(3, held.m_41613_());
        until(() -> fighters().size() == 2, 100);
        // A hard limit of 2 with two fighters already present refuses the throw and leaves the
        // stack at 3.
        req(10, 7, 2);
        game.tick(4);
        throwEgg("zombie", 90, 20);
        assertEquals(3, held.m_41613_());
        assertTrue(lastMessage().contains("hard safety limit"));
        // The hard limit counts eggs in flight too.
        req(10, 7, 3);
        game.tick(4);
        // With limit 3 and two fighters, the first throw is taken; the second is refused because
        // the egg in flight counts, so only one egg is used (3 to 2) and three fighters result.
        throwEgg("zombie", 90, 20);
        game.tick(4);
        throwEgg("zombie", 90, 20);
        assertEquals(2, held.m_41613_());
        until(() -> state().m_128451_("pending") == 0, 100);
        assertEquals(3, fighters().size());
        // In creative the stack is not used up.
        req(10, 7, 0);
        p.m_150110_().f_35937_ = true;
        game.tick(4);
        throwEgg("zombie", 90, 20);
        p.m_150110_().f_35937_ = false;
        assertEquals(2, held.m_41613_());
    }

    @Test
    void stampedEggsAndPersonalDefaultsChooseRarityAndStyle() {
        hold(0, ZOMBIE, 1);
        hold(2, PIG, 2);
        // The third value packs rarity 4 in the low bits, team 2 from bit 4 and style 3 from bit
        // 6: 4 + 32 + 192 = 228, and the stamp reads back as 4, 2, 3.
        assertTrue(req(6, 2, 4 | 2 << 4 | 3 << 6).m_128461_("message").startsWith("Egg set to LEGENDARY / BLUE"));
        CompoundTag stamp = p.m_150109_().m_8020_(2).m_41783_().m_128469_(BattleManager.EGG_TAG);
        assertEquals(List.of(4, 2, 3), List.of(stamp.m_128451_("rarity"), stamp.m_128451_("team"), stamp.m_128451_("style")));
        // Hovering an egg in the Summoning tab's egg picker draws its tooltip last in the frame.
        String pig = p.m_150109_().m_8020_(2).m_41786_().getString(), zombie = p.m_150109_().m_8020_(0).m_41786_().getString();
        menu().selectTabForTests(3);
        // Opens the egg picker.
        press("  ▾");
        press(pig);
        List<String> text = frame();
        // The tooltip's four lines are the last four of the frame: name, rarity, team and style.
        assertEquals(List.of(pig, tr("tooltip.vsfights.rarity", tr("rarity.vsfights.legendary")), tr("tooltip.vsfights.team", tr("team.vsfights.blue")),
                tr("style.vsfights.3")), text.subList(text.size() - 4, text.size()));
        press(zombie);
        text = frame();
        assertEquals(zombie, text.get(text.size() - 1), "an unstamped egg's tooltip is its name alone");
        in("key ESCAPE");
        assertEquals("Invalid egg selection.", req(6, 2, 15).m_128461_("message"));
        hold(5, "vsfights:start_control", 1);
        // Slot 5 holds a non-egg item, which the request refuses.
        assertEquals("Select a spawn egg from your own inventory.", req(6, 5, 0).m_128461_("message"));
        // Sets the personal defaults; the second rarity request, with 99, leaves the rarity at 5,
        // as the state read back shows.
        req(7, 1, 0);
        req(8, 5, 0);
        req(8, 99, 0);
        CompoundTag state = req(17, 10, 0);
        assertEquals(List.of(1, 5, 10), List.of(state.m_128451_("team"), state.m_128451_("rarity"), state.m_128451_("style")));
        // An unstamped egg takes the defaults (NORMAL style: 4 ticks); the stamped one keeps its own.
        hold(0, ZOMBIE, 1);
        throwEgg("zombie", 90, 20);
        until(() -> !flying(), 40);
        game.tick(4);
        assertEquals(1, fighters().size());
        // The unstamped egg took the default rarity.
        assertEquals(Rarity.MYTHIC.ordinal(), row(fighters().get(0)).m_128451_("rarity"));
        // Selects the stamped pig in slot 2 and uses it directly from the hand.
        p.m_150109_().f_35977_ = 2;
        game.tick(4);
        p.useItem(InteractionHand.MAIN_HAND);
        until(() -> fighters().size() == 2, 200);
        // The stamped egg keeps its own style 3 and legendary rarity over the defaults.
        assertEquals(3, row(fighters().get(1)).m_128451_("style"));
        assertEquals(Rarity.LEGENDARY.ordinal(), row(fighters().get(1)).m_128451_("rarity"));
    }

    @Test
    void anInventoryEggJoinsTheChosenSide() {
        ItemStack held = hold(3, PIG, 2);
        // The pig in slot 3 goes to side 2 (blue), using one egg from the stack of 2.
        req(21, 3, 2);
        assertEquals(1, held.m_41613_());
        until(() -> fighters().size() == 1, 200);
        Mob pig = fighters().get(0);
        assertEquals(Side.BLUE.ordinal(), side(pig));
        assertEquals(7.2, pig.m_20185_(), 0.6);
        // Side 0 and an empty slot 7 are refused and use no egg.
        assertTrue(req(21, 3, 0).m_128461_("message").startsWith("Only the host can add"));
        assertTrue(req(21, 7, 1).m_128461_("message").startsWith("Choose a spawn egg"));
        assertEquals(1, held.m_41613_());
    }

    @Test
    void batchDeploysCountsInFormationWithinItsLimits() {
        ItemStack zombies = hold(4, ZOMBIE, 5), pigs = hold(6, PIG, 40);
        // Three zombies on side 1 with the first tuning value 30, which becomes their max health
        // below, and one pig on side 2; the eggs used are 3 and 1.
        batch(round(), "queued", order(4, zombies, 3, 1, new FighterTuning(30, 100, 100)), order(6, pigs, 1, 2, FighterTuning.NATIVE));
        assertEquals(2, zombies.m_41613_());
        assertEquals(39, pigs.m_41613_());
        until(() -> fighters().size() == 4, 20);
        List<Mob> red = fighters().stream().filter(m -> side(m) == 1).toList();
        assertEquals(3, red.size());
        // The red three stand at x −2.5 in a column, at z 0.5, 2.5 and −1.5.
        assertEquals(List.of(0.5, 2.5, -1.5), red.stream().map(Mob::m_20189_).toList());
        assertTrue(red.stream().allMatch(m -> m.m_20185_() == -2.5 && m.m_21233_() == 30.0F));
        game.tick(4);
        // Each of these is refused: an unknown round id, a count of 65, and 3 zombies when only 2
        // remain.
        batch(UUID.randomUUID(), "unavailable", order(4, zombies, 1, 1, FighterTuning.NATIVE));
        batch(round(), "invalid", order(4, zombies, 65, 1, FighterTuning.NATIVE));
        batch(round(), "inventory", order(4, zombies, 3, 1, FighterTuning.NATIVE));
        p.m_150109_().setItem(7, new ItemStack(pigs.m_41720_(), 30));
        // 39 + 2 + 30 = 71 fighters exceed the limit, so the whole batch is refused and no stack
        // changes.
        batch(round(), "limit", order(6, pigs, 39, 1, FighterTuning.NATIVE), order(4, zombies, 2, 2, FighterTuning.NATIVE), order(7, pigs, 30, 1, FighterTuning.NATIVE));
        assertEquals(2, zombies.m_41613_());
        req(9, 0, 0);
        // Duel cannot be chosen while this battle still has fighters.
        assertEquals("Reset the team battle before choosing Duel.", state().m_128461_("message"));
    }

    @Test
    void batchInDuelAllowsOnePerSide() {
        req(9, 0, 0);
        ItemStack zombies = hold(4, ZOMBIE, 5);
        // Two fighters on one side are refused in duel.
        batch(round(), "duel", order(4, zombies, 2, 1, FighterTuning.NATIVE));
        // One fighter per side is taken and uses one egg, leaving 4.
        VsNetwork.requestBatch(round(), List.of(order(4, zombies, 1, 1, new FighterTuning(50, 100, 100))));
        game.tick(1);
        assertEquals(4, zombies.m_41613_());
        // Cancelled while still revealing: the original egg comes back (it stacks again).
        req(11, 0, 0);
        assertEquals(5, zombies.m_41613_());
        // After req(14, 0, 0), a plain one-fighter order stands within 20 ticks; mode 1 is then
        // restored.
        req(14, 0, 0);
        VsNetwork.requestBatch(round(), List.of(order(4, zombies, 1, 1, FighterTuning.NATIVE)));
        game.tick(20);
        assertEquals(1, fighters().size());
        req(9, 1, 0);
    }

    /** A Fight Director batch, then five ticks; the server answers with the batch_ message named (queued: the fighter count). */
    static void batch(UUID round, String answer, EggOrder... orders) {
        VsNetwork.requestBatch(round, List.of(orders));
        game.tick(5);
        // The expected message gets the total fighter count of all orders; the first batch above
        // gives 3 + 1 = 4.
        assertEquals(tr("message.vsfights.batch_" + answer, List.of(orders).stream().mapToInt(EggOrder::count).sum()), lastMessage());
    }

    static EggOrder order(int slot, ItemStack stack, int count, int side, FighterTuning tuning) {
        // Orders match their stack by fingerprint; the fifth argument is fixed at 0 and the style
        // at NORMAL.
        return new EggOrder(slot, EggOrder.fingerprint(stack), count, side, 0, SummonStyle.NORMAL.ordinal(), tuning);
    }
}
