/*
 * Registers one sound event per listed id under the vsfights namespace through a deferred
 * register, and keeps a lookup by id in listing order. register must be given the mod event bus so
 * the entries exist before get resolves them.
 */
package com.melrino.vsfights;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VsSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "vsfights");
    private static final Map<String, RegistryObject<SoundEvent>> EVENTS = new LinkedHashMap<>();
    static {
        for (String id : new String[]{"summon_open","summon_common","summon_uncommon","summon_rare","summon_epic","summon_legendary","summon_mythic","summon_chaotic","countdown","countdown_3","countdown_2","countdown_1","battle_start","victory","defeat","draw","cancelled","tournament_advance","champion","ui_click","egg_throw","summon_buildup"
                ,"rift_open","energy_impact","summon_ascendant","summon_celestial","summon_transcendent"}) EVENTS.put(id, SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("vsfights", id))));
    }
    private VsSounds() {}
    public static void register(IEventBus bus) { SOUNDS.register(bus); }
    /**
     * An unknown id falls back to ui_click rather than returning null.
     */
    public static SoundEvent get(String id) { return EVENTS.getOrDefault(id, EVENTS.get("ui_click")).get(); }
    /**
     * A rarity named COMMON maps to summon_common; a rarity with no matching summon_ id here ends
     * up as ui_click.
     */
    public static SoundEvent summon(Rarity rarity) { return get("summon_" + rarity.name().toLowerCase(Locale.ROOT)); }
}
