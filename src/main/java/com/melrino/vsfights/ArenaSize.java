package com.melrino.vsfights;

public enum ArenaSize {
    // Half width: x and z run over [-half, half).
    SMALL(16), MEDIUM(24), LARGE(32), GIANT(48);

    public final int half;
    ArenaSize(int half) { this.half = half; }
    public int width() { return half * 2; }
    /** Out-of-range ids are clamped, like Rarity.from. */
    public static ArenaSize from(int id) { return values()[Math.max(0, Math.min(values().length - 1, id))]; }
}
