package com.melrino.vsfights;

public enum Side {
    // Roster side 1 is red and 2 is blue; 0 means automatic (or both).
    AUTO(0x9AAABE), RED(0xFF5C5C), BLUE(0x5CA8FF);

    public final int color;
    Side(int color) { this.color = color; }
    /** Out-of-range ids are clamped, like Rarity.from. */
    public static Side from(int id) { return values()[Math.max(0, Math.min(values().length - 1, id))]; }
    public Side opposite() { return this == RED ? BLUE : this == BLUE ? RED : AUTO; }
}
