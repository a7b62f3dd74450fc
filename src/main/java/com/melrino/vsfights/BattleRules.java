/*
 * Holds the server's battle settings as saved data under "vsfights_rules", fetched or created
 * through get. load clamps each stored value into the same range that set accepts, so a save
 * cannot bring in an out-of-range option. set validates one numbered option and calls m_77762_
 * only after accepting a value. limitTicks and revealTicks turn the settings into tick counts, and
 * state returns all settings in a fresh tag.
 */
package com.melrino.vsfights;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-authoritative event settings. */
public final class BattleRules extends SavedData {
    public boolean intro = true;
    public int introSeconds = 3;
    public int limitMinutes = 10;
    public int summonSpeed = 100;
    public int rule;
    public boolean softWarnings = true;
    public int softThreshold = 128;
    public int hardLimit;
    public int revealDuration;

    public static BattleRules get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                BattleRules::load, BattleRules::new, "vsfights_rules");
    }

    static BattleRules load(CompoundTag tag) {
        var rules = new BattleRules();
        if (tag.m_128441_("intro")) rules.intro = tag.m_128471_("intro");
        // Absent keys keep the field defaults. rule, hardLimit and revealDuration are read without
        // that presence check, so whatever m_128451_ returns is clamped into range.
        if (tag.m_128441_("introSeconds")) rules.introSeconds = Mth.m_14045_(tag.m_128451_("introSeconds"), 0, 10);
        if (tag.m_128441_("limitMinutes")) rules.limitMinutes = Mth.m_14045_(tag.m_128451_("limitMinutes"), 5, 30);
        if (tag.m_128441_("summonSpeed")) rules.summonSpeed = Mth.m_14045_(tag.m_128451_("summonSpeed"), 50, 200);
        rules.rule = Mth.m_14045_(tag.m_128451_("rule"), 0, 2);
        if (tag.m_128441_("softWarnings")) rules.softWarnings = tag.m_128471_("softWarnings");
        if (tag.m_128441_("softThreshold")) rules.softThreshold = Mth.m_14045_(tag.m_128451_("softThreshold"), 32, 10000);
        rules.hardLimit = Mth.m_14045_(tag.m_128451_("hardLimit"), 0, 1000000);
        rules.revealDuration = Mth.m_14045_(tag.m_128451_("revealDuration"), 0, 200);
        return rules;
    }

    /** Sets one option if the value is in range and reports whether it was accepted. */
    public boolean set(int option, int value) {
        // Option numbers are 0 intro, 1 introSeconds, 2 limitMinutes, 3 summonSpeed, 4 rule, 5
        // softThreshold, 6 softWarnings, 7 hardLimit and 8 revealDuration, with ranges matching
        // load. softThreshold is 5 and softWarnings is 6, the reverse of their field order.
        switch (option) {
            case 0 -> { if (value < 0 || value > 1) return false; intro = value == 1; }
            case 1 -> { if (value < 0 || value > 10) return false; introSeconds = value; }
            case 2 -> { if (value < 5 || value > 30) return false; limitMinutes = value; }
            case 3 -> { if (value < 50 || value > 200) return false; summonSpeed = value; }
            case 4 -> { if (value < 0 || value > 2) return false; rule = value; }
            case 5 -> { if (value < 32 || value > 10000) return false; softThreshold = value; }
            case 6 -> { if (value < 0 || value > 1) return false; softWarnings = value == 1; }
            case 7 -> { if (value < 0 || value > 1000000) return false; hardLimit = value; }
            case 8 -> { if (value < 0 || value > 200) return false; revealDuration = value; }
            // An unknown option, like an out-of-range value, returns false and leaves every field
            // unchanged.
            default -> { return false; }
        }
        m_77762_();
        return true;
    }

    public int limitTicks() {
        // Converts minutes to ticks at 20 per second, and rule 2 adds one extra minute. For
        // example, 10 minutes with rule 2 gives 12000 + 1200 = 13200 ticks.
        return limitMinutes * 60 * 20 + (rule == 2 ? 20 * 60 : 0);
    }

    public int revealTicks(Rarity rarity) {
        // A nonzero revealDuration overrides the rarity, floored at 4. Otherwise
        // rarity.revealTicks is scaled by 100/summonSpeed and kept within 4..200. With revealTicks
        // 40, speed 200 gives 40*100/200 = 20 ticks, and speed 50 gives 80.
        return revealDuration > 0 ? Math.max(4, revealDuration)
                : Math.max(4, Math.min(200, rarity.revealTicks * 100 / summonSpeed));
    }

    /** Normal summons use the shortest reveal. */
    public int revealTicks(Rarity rarity, int style) {
        return SummonStyle.from(style) == SummonStyle.NORMAL ? 4 : revealTicks(rarity);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // These keys match the ones load reads, so saving and reloading keeps every option.
        tag.m_128379_("intro", intro);
        tag.m_128405_("introSeconds", introSeconds);
        tag.m_128405_("limitMinutes", limitMinutes);
        tag.m_128405_("summonSpeed", summonSpeed);
        tag.m_128405_("rule", rule);
        tag.m_128379_("softWarnings", softWarnings);
        tag.m_128405_("softThreshold", softThreshold);
        tag.m_128405_("hardLimit", hardLimit);
        tag.m_128405_("revealDuration", revealDuration);
        return tag;
    }

    public CompoundTag state() {
        // Writes into a new tag, so callers get a snapshot that can be changed without touching
        // these fields.
        return m_7176_(new CompoundTag());
    }
}
