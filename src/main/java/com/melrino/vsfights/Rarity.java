/*
 * Ten display tiers, each holding an RGB colour, a reveal length in ticks and a shake amount; from
 * maps an integer id to a tier by ordinal.
 */
package com.melrino.vsfights;

public enum Rarity {
    // Color, reveal length in ticks, shake
    COMMON(0xCDD4DD, 12, 0.00f), UNCOMMON(0x7EE09C, 18, 0.00f), RARE(0x5EA8FF, 28, 0.05f),
    EPIC(0xB77BFF, 44, .11f), LEGENDARY(0xFFAE42, 64, .18f), MYTHIC(0xFF547C, 80, .23f),
    CHAOTIC(0xCA437F, 90, .30f), ASCENDANT(0xBAFFFF, 84, .18f), CELESTIAL(0xFFE8A3, 100, .23f),
    TRANSCENDENT(0xD6BCFF, 120, .28f);

    public final int color, revealTicks; public final float shake;
    Rarity(int color, int ticks, float shake) { this.color = color; this.revealTicks = ticks; this.shake = shake; }
    /**
     * Ids out of range clamp to the ends, e.g. -3 gives COMMON and 42 gives TRANSCENDENT.
     */
    public static Rarity from(int id) { return values()[Math.max(0, Math.min(values().length - 1, id))]; }
}
