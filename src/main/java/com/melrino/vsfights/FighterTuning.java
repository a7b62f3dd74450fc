/*
 * Holds a fighter's health, power and scale settings as integers. They are stored under a
 * VSFights/balance compound on a spawn egg and applied to a Mob. read falls back to NATIVE
 * whenever the tag is empty or any field is out of range, so a caller never receives a partially
 * invalid tuning. apply swaps a fixed-UUID ADDITION modifier on the health attribute while keeping
 * the current health ratio, then records scale in persistent data. modelScale reads that value
 * back only inside the ArenaService.KEY dimension.
 */
package com.melrino.vsfights;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public record FighterTuning(int maxHealth, int power, int scale) {
    public static final int MAX_HP = 100_000;
    /**
     * A fixed id lets a later apply find and replace this modifier instead of stacking a second
     * one.
     */
    public static final UUID HEALTH_OVERRIDE = UUID.fromString("6dbfa0b7-a74c-463c-920c-a1023f205a04");

    /**
     * Zero health means no health modifier at all; power and scale default to 100 percent.
     */
    static final FighterTuning NATIVE = new FighterTuning(0, 100, 100);
    private static final String SETTINGS = "balance"; private static final String SCALE = "VSFightsScale";

    /**
     * Allowed ranges: hp 0..100000, power 10..500, scale 25..300 percent.
     */
    boolean valid() { return maxHealth >= 0 && maxHealth <= MAX_HP && power >= 10 && power <= 500 && scale >= 25 && scale <= 300; }

    static FighterTuning fromEgg(ItemStack egg) {
        // An egg without a tag yields NATIVE without reading anything.
        return egg.m_41783_() == null ? NATIVE : read(egg.m_41783_().m_128469_("VSFights").m_128469_(SETTINGS));
    }

    static FighterTuning read(CompoundTag settings) {
        if (settings.m_128456_()) return NATIVE;
        FighterTuning tuning = new FighterTuning(settings.m_128451_("hp"), settings.m_128451_("power"), settings.m_128451_("scale"));
        // One bad field rejects the whole tuning, e.g. power 5 with valid hp and scale still gives
        // NATIVE.
        return tuning.valid() ? tuning : NATIVE;
    }

    CompoundTag write() {
        CompoundTag tag = new CompoundTag(); tag.m_128405_("hp", maxHealth); tag.m_128405_("power", power); tag.m_128405_("scale", scale); return tag;
    }

    void saveToEgg(ItemStack egg) { egg.m_41698_("VSFights").m_128365_(SETTINGS, write()); }

    void apply(Mob mob) {
        AttributeInstance health = mob.m_21051_(Attributes.f_22276_);
        if (health != null) {
            AttributeModifier current = health.m_22111_(HEALTH_OVERRIDE);
            // Health is touched only when it would change: there is no modifier yet and the target
            // is positive, or an existing modifier's m_22218_() differs from maxHealth. E.g. an
            // existing 200 with maxHealth 0 removes the modifier and adds none.
            if (current == null ? maxHealth > 0 : current.m_22218_() != maxHealth) {
                // The ratio is captured before the attribute changes and reapplied after, e.g. 0.5
                // becomes 110 when m_21233_() rises to 220.
                float fraction = mob.m_21223_() / mob.m_21233_();
                if (current != null) health.m_22120_(HEALTH_OVERRIDE);
                if (maxHealth > 0) health.m_22118_(new AttributeModifier(HEALTH_OVERRIDE, "VS Fights maximum health", maxHealth, AttributeModifier.Operation.ADDITION));
                mob.m_21153_(mob.m_21233_() * fraction);
            }
        }
        // Called on every apply; setScale itself returns early when the scale is unchanged.
        setScale(mob, scale);
    }

    public static float modelScale(Entity entity) {
        // Outside the arena dimension any stored value is ignored and the model stays at 1.
        if (!ArenaService.KEY.equals(entity.m_9236_().m_46472_())) return 1F;
        int percent = entity.getPersistentData().m_128451_(SCALE);
        // E.g. 150 gives 1.5F, while 0 or 400 falls outside the range and gives 1F.
        return percent >= 25 && percent <= 300 ? percent / 100F : 1F;
    }

    static void setScale(Entity entity, int percent) {
        // No-op when the effective scale already matches, e.g. percent 100 on an entity with no
        // stored value.
        if (Float.compare(modelScale(entity), percent / 100F) == 0) return;
        // 100 is the default, so its key is removed rather than stored.
        if (percent == 100) entity.getPersistentData().m_128473_(SCALE); else entity.getPersistentData().m_128405_(SCALE, percent);
        entity.m_6210_();
    }
}
