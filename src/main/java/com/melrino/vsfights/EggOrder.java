/*
 * Describes one inventory stack chosen for mass deployment: its slot, a fingerprint of item and
 * tag, a fighter count, side, rarity, style and tuning. Limits are 64 fighters and 37 slots.
 */
package com.melrino.vsfights;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** One browsed egg-stack snapshot used by mass squad deployment. */
record EggOrder(int slot, int fingerprint, int count, int side, int rarity,
                int style, FighterTuning tuning) {
    static final int MAX_FIGHTERS = 64;
    static final int MAX_SLOTS = 37;

    static int fingerprint(ItemStack stack) {
        // Hashes the item's registry key together with its tag, so a slot whose item or tag
        // changed gives a different value. Distinct stacks can still collide.
        return Objects.hash(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()), stack.m_41783_());
    }
}
