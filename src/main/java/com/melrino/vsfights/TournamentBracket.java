/*
 * Runs a single-elimination bracket for 4, 8 or 16 names, seeded 1..n in list order. Each match
 * pairs adjacent entries of the current round's seed list. record logs the result and collects the
 * winner, and once a round is full it either crowns the last winner or turns the winners into the
 * next round's seeds. state turns progress, the current pairing, the entrants and the completed
 * results into a tag.
 */
package com.melrino.vsfights;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class TournamentBracket {
    private final Map<Integer, String> entrants = new LinkedHashMap<>();
    private final List<CompoundTag> completed = new ArrayList<>();
    /**
     * seeds is the current round's order, and nextRound gathers winners in match order to become
     * the next seeds.
     */
    private List<Integer> seeds; private final List<Integer> nextRound = new ArrayList<>();
    /**
     * match is zero-based within the round; an empty champion means the bracket is still running.
     */
    private int round = 1, match; private String champion = "";

    public TournamentBracket(List<String> names) {
        if (names.size() != 4 && names.size() != 8 && names.size() != 16) throw new IllegalArgumentException("Tournament requires 4, 8 or 16 seeds");
        seeds = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) { int seed = i + 1; entrants.put(seed, names.get(i)); seeds.add(seed); }
    }

    public int redSeed() { return seeds.get(match * 2); }
    public int blueSeed() { return seeds.get(match * 2 + 1); }
    public boolean finished() { return !champion.isEmpty(); }

    public void record(Side winner) {
        // Ignored once a champion exists, and for any side other than RED or BLUE.
        if (finished() || winner != Side.RED && winner != Side.BLUE) return;
        int winningSeed = winner == Side.RED ? redSeed() : blueSeed();
        CompoundTag result = new CompoundTag();
        result.m_128405_("round", round); result.m_128405_("match", match + 1);
        result.m_128359_("red", entrants.get(redSeed())); result.m_128359_("blue", entrants.get(blueSeed()));
        result.m_128359_("winner", entrants.get(winningSeed)); completed.add(result); nextRound.add(winningSeed); match++;
        // With 8 seeds, the fourth win in round 1 leaves four winners, which become round 2's
        // seeds with match reset to 0. In round 3 the single winner becomes champion.
        if (match < seeds.size() / 2) return;
        if (nextRound.size() == 1) champion = entrants.get(nextRound.get(0));
        else { seeds = new ArrayList<>(nextRound); nextRound.clear(); match = 0; round++; }
    }

    public CompoundTag state(boolean canNext) {
        CompoundTag tag = new CompoundTag(); tag.m_128379_("enabled", true); tag.m_128379_("active", !finished());
        // Shown one-based and capped at the round's match count, so a finished final reports match
        // 1 of 1.
        tag.m_128405_("size", entrants.size()); tag.m_128405_("round", round); tag.m_128405_("match", Math.min(match + 1, seeds.size() / 2));
        // Names are looked up only while running, because after the final match the index points
        // past the seed list.
        tag.m_128405_("totalMatches", seeds.size() / 2); tag.m_128359_("currentRed", finished() ? "" : entrants.get(redSeed()));
        tag.m_128359_("currentBlue", finished() ? "" : entrants.get(blueSeed())); tag.m_128359_("champion", champion); tag.m_128379_("canNext", canNext && !finished());
        ListTag participants = new ListTag();
        entrants.forEach((seed, name) -> { CompoundTag p = new CompoundTag(); p.m_128405_("seed", seed); p.m_128359_("name", name); participants.add(p); });
        tag.m_128365_("entrants", participants); ListTag results = new ListTag(); completed.forEach(r -> results.add(r.m_6426_())); tag.m_128365_("completed", results);
        return tag;
    }
}
