/*
 * Tests the battle rules set by request 10 (range checks, host-only changes, saving across a
 * restart, clamping on load, reveal length), a four-fighter tournament run through menu requests,
 * and TournamentBracket alone. The first test stops the game and boots it again into the same temp
 * dir, replacing game and p, and the ordered tests after it use that new game.
 */
package com.melrino.vsfights;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 11 (battle rules kept per world) and 12 (tournament). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RulesTournamentTest extends ServerFixture {
    /**
     * Pairs of rule index and a valid value, with index 0 and 6 at 0 turning intro and soft
     * warnings off, as the check after the reload shows.
     */
    static final int[][] VALUES = {{0, 0}, {1, 7}, {2, 12}, {3, 150}, {4, 2}, {5, 64}, {6, 0}, {7, 40}, {8, 9}};

    @Test @Order(1)
    void rulesAreCheckedAndSurviveARestart() {
        build(0, 0);
        int said = p.messages.size();
        for (int[] v : VALUES) req(10, v[0], v[1]);
        assertEquals(said, p.messages.size());
        // Each pair lies outside its rule's range or uses the unknown index 9, and must add
        // exactly one invalid-value message.
        for (int[] bad : new int[][] {{0, 2}, {2, 4}, {2, 31}, {3, 49}, {5, 31}, {8, 201}, {9, 0}}) {
            req(10, bad[0], bad[1]);
            assertEquals(++said, p.messages.size());
            assertEquals("[VS] Invalid battle rule value.", lastMessage());
        }
        CompoundTag rules = state().m_128469_("rules");
        assertEquals(List.of(7, 12, 150, 2, 64, 40, 9), List.of(rules.m_128451_("introSeconds"), rules.m_128451_("limitMinutes"),
                rules.m_128451_("summonSpeed"), rules.m_128451_("rule"), rules.m_128451_("softThreshold"), rules.m_128451_("hardLimit"), rules.m_128451_("revealDuration")));
        // With a 12 minute limit: 12 × 1200 + 1200 = 15600.
        assertEquals(12 * 1200 + 1200, state().m_128451_("remaining"));
        // A guest without host rights is refused.
        ServerPlayer guest = game.server.m_6846_().login("Guest");
        game.client.join(guest);
        VsNetwork.request(10, 2, 20);
        game.tick(1);
        assertEquals("[VS] Only the host can change battle rules.", guest.messages.get(guest.messages.size() - 1));
        game.client.join(p);
        game.server.m_6846_().logout(guest);
        // Booting into the same dir checks the rules were saved with the world.
        game.stop();
        game = Main.boot(dir);
        p = game.player;
        game.tick(1);
        BattleRules kept = BattleRules.get(game.server);
        assertEquals(List.of(false, 7, 12, 150, 2, 64, false, 40, 9), List.of(kept.intro, kept.introSeconds, kept.limitMinutes, kept.summonSpeed,
                kept.rule, kept.softThreshold, kept.softWarnings, kept.hardLimit, kept.revealDuration));
        // Stored values outside the ranges load clamped.
        CompoundTag edited = kept.state();
        // Loading 99 and 1 from a saved tag clamps them to 30 and 50.
        edited.m_128405_("limitMinutes", 99);
        edited.m_128405_("summonSpeed", 1);
        BattleRules clamped = BattleRules.load(edited);
        assertEquals(30, clamped.limitMinutes);
        assertEquals(50, clamped.summonSpeed);
        // Reveal length: NORMAL is always 4 ticks; otherwise revealDuration wins over rarity and speed.
        assertEquals(4, kept.revealTicks(Rarity.MYTHIC, SummonStyle.NORMAL.ordinal()));
        assertEquals(9, kept.revealTicks(Rarity.MYTHIC, 0));
        kept.set(8, 0);
        // With revealDuration set to 0, MYTHIC falls back to 80 ticks scaled by 100 / summonSpeed:
        // 80 × 100 / 150 = 53.
        assertEquals(80 * 100 / 150, kept.revealTicks(Rarity.MYTHIC, 0));
    }

    @Test @Order(2)
    void aTournamentOfFourRunsToAChampion() {
        build(0, 0);
        for (int[] v : new int[][] {{0, 0}, {7, 0}, {8, 0}}) req(10, v[0], v[1]);
        for (int i = 0; i < 3; i++) hatch("zombie", i % 2 == 0);
        // Request 15 for 4 entrants is refused with three fighters; with four it is refused for
        // size 5 and accepted for 4.
        assertEquals("A tournament needs exactly 4 fighters summoned from valid spawn eggs. Use Teams while staging.", req(15, 4, 0).m_128461_("message"));
        hatch("zombie", false);
        assertEquals("Choose 4, 8 or 16 tournament entrants.", req(15, 5, 0).m_128461_("message"));
        req(15, 4, 0);
        CompoundTag bracket = state().m_128469_("tournament");
        assertEquals(4, bracket.m_128451_("size"));
        assertEquals("#1 ", bracket.m_128461_("currentRed").substring(0, 3));
        assertEquals(0, state().m_128451_("mode"));
        // Three matches, two semifinals and a final; after each of the first two, request 13
        // points to Next Match and request 16 brings two fighters in, counting those still
        // pending.
        for (int match = 1; match <= 3; match++) {
            until(() -> phase().equals("finished"), 800);
            assertFalse(state().m_128461_("winner").equals("draw"));
            CompoundTag t = state().m_128469_("tournament");
            assertEquals(match, t.m_128437_("completed", 10).size());
            if (match < 3) {
                assertTrue(t.m_128471_("canNext"));
                assertTrue(req(13, 0, 0).m_128461_("message").startsWith("Use Next Match"));
                req(16, 0, 0);
                assertEquals(2, fighters().size() + state().m_128451_("pending"));
            }
        }
        CompoundTag done = state().m_128469_("tournament");
        assertFalse(done.m_128461_("champion").isEmpty());
        assertEquals(2, done.m_128451_("round"));
        assertFalse(done.m_128471_("canNext"));
        assertEquals("No next tournament match is ready.", req(16, 0, 0).m_128461_("message"));
        // With a champion known, request 16 finds no match and request 14 reports no enabled flag.
        assertFalse(req(14, 0, 0).m_128469_("tournament").m_128441_("enabled"));
    }

    @Test @Order(3)
    void bracketPairsAdjacentSeedsAndIgnoresDraws() {
        TournamentBracket bracket = new TournamentBracket(List.of("a", "b", "c", "d", "e", "f", "g", "h"));
        // AUTO is not recorded, so seeds 1 and 2 still meet first; BLUE, RED, RED, BLUE advance 2,
        // 3, 5 and 8, and round 2 pairs 2 with 3.
        bracket.record(Side.AUTO);
        assertEquals(List.of(1, 2), List.of(bracket.redSeed(), bracket.blueSeed()));
        for (Side s : new Side[] {Side.BLUE, Side.RED, Side.RED, Side.BLUE}) bracket.record(s);
        assertEquals(List.of(2, 3), List.of(bracket.redSeed(), bracket.blueSeed()));
        assertEquals(2, bracket.state(true).m_128451_("round"));
        // Seed 3 beats 2, seed 5 beats 8, and 3 (c) beats 5 in the final.
        for (Side s : new Side[] {Side.BLUE, Side.RED, Side.RED}) bracket.record(s);
        assertEquals("c", bracket.state(true).m_128461_("champion"));
        assertThrows(IllegalArgumentException.class, () -> new TournamentBracket(List.of("a", "b")));
    }
}
