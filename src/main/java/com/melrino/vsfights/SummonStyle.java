package com.melrino.vsfights;

public enum SummonStyle {
    // Named after what VsEffects and VsSummonRenderer draw; RANDOM picks one of the others and
    // NORMAL is the plain 4-tick reveal with no effects.
    SEAL, BEAM, STAR, RIFT, BURST, RANDOM, ORBIT, PILLARS, LIGHTNING, CRIMSON_RIFT, NORMAL;

    /** Out-of-range ids are clamped, like Rarity.from. */
    public static SummonStyle from(int id) { return values()[Math.max(0, Math.min(values().length - 1, id))]; }
}
