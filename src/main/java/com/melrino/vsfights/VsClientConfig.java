/*
 * Holds client preferences in a single instance that is created on first use. Each public
 * non-static field maps to the property key of the same name in a file in the Forge config folder.
 * get() reads the file once, copies each value into its field by reflection, and keeps every
 * preset.* key aside in a separate table. save() writes that table and all the fields back
 * together. Presets are stored flat: the nested rules tag shares the same preset.N. key space, and
 * loadPreset returns a flat tag.
 */
package com.melrino.vsfights;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Client preferences, kept as a plain properties file in Forge's config folder. Presets hold the
 * arena draft, the mode and the battle rules, flat, under preset.N.key.
 */
public final class VsClientConfig {
    /**
     * These keys are copied from the top level of the state tag.
     */
    private static final String[] PRESET_KEYS = {"arena", "destructible", "mode"};
    /**
     * These are copied from the nested rules tag into the same flat key space, so no name here may
     * also appear in PRESET_KEYS, or one value would overwrite the other.
     */
    private static final String[] RULE_KEYS = {"intro", "introSeconds", "limitMinutes", "summonSpeed", "rule",
            "softWarnings", "softThreshold", "hardLimit", "revealDuration"};
    private static VsClientConfig instance;
    private final Properties presets = new Properties();

    /**
     * Each field's name is its key in the file, so renaming a field sends its stored value back to
     * the default. Only boolean and int fields are handled by name when reading; every other type
     * is read as a double.
     */
    public boolean summonEffects = true, victoryEffects = true, cinematic = true, reducedFlashing = false,
            showCosmeticGlow = true, additionalRarities = false, screenSpaceEffects = true, cameraShake = true;
    public double intensity = 1.0, density = 1.0;
    public int quality = 0;
    public boolean health = true, targetedOnly = false, names = true, teams = true, numbers = false,
            percent = false, lowHealth = true, damageFeedback = true;
    public int healthMode = 0, healthDistance = 32, bossMode = 0;
    public double barScale = 1.0, textScale = 1.0;
    public boolean customSounds = true, reduceIntenseAudio = false;
    public double summonVolume = 1.0, rarityVolume = 1.0, victoryVolume = 1.0, uiVolume = 1.0;
    public boolean killFeed = true, autoResults = true, countdown = true;
    public int feedSeconds = 5;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("vsfights-client.properties");
    }

    public static VsClientConfig get() {
        if (instance == null) {
            instance = new VsClientConfig();
            Properties values = new Properties();
            if (Files.exists(file())) {
                try (Reader in = Files.newBufferedReader(file())) {
                    values.load(in);
                } catch (IOException e) {
                    VSFights.LOG.warn("Could not read client preferences, using defaults", e);
                }
            }
            // A missing key leaves the default, and a value that does not parse is logged and the
            // default kept. Boolean.parseBoolean never throws: any text other than true, in any
            // case, reads as false.
            for (Field field : fields()) {
                String value = values.getProperty(field.getName());
                if (value == null) continue;
                try {
                    if (field.getType() == boolean.class) field.setBoolean(instance, Boolean.parseBoolean(value));
                    else if (field.getType() == int.class) field.setInt(instance, Integer.parseInt(value));
                    else field.setDouble(instance, Double.parseDouble(value));
                } catch (ReflectiveOperationException | NumberFormatException e) {
                    VSFights.LOG.warn("Ignoring client preference {}={}", field.getName(), value);
                }
            }
            // Preset keys have no field, so they are copied as they are into presets, which lets
            // them survive the next save.
            values.stringPropertyNames().stream().filter(k -> k.startsWith("preset."))
                    .forEach(k -> instance.presets.setProperty(k, values.getProperty(k)));
        }
        return instance;
    }

    public static void save() {
        VsClientConfig config = get();
        Properties values = new Properties();
        // Presets go in first. Field names never start with preset., so neither set overwrites the
        // other.
        values.putAll(config.presets);
        try {
            for (Field field : fields()) values.setProperty(field.getName(), String.valueOf(field.get(config)));
            Files.createDirectories(file().getParent());
            try (Writer out = Files.newBufferedWriter(file())) {
                values.store(out, "VS Fights client preferences");
            }
        } catch (IOException | ReflectiveOperationException e) {
            // A failure is logged and not thrown.
            VSFights.LOG.warn("Could not save client preferences", e);
        }
    }

    /** Back to the defaults, saved; presets are kept. */
    public static void reset() {
        // The presets are taken before the instance is replaced, because the new instance starts
        // with an empty table.
        Properties presets = get().presets;
        instance = new VsClientConfig();
        instance.presets.putAll(presets);
        save();
    }

    public static void storePreset(int slot, CompoundTag state) {
        Properties presets = get().presets;
        // For slot 2, mode is stored under preset.2.mode and the rules tag's introSeconds under
        // preset.2.introSeconds.
        for (String key : PRESET_KEYS) presets.setProperty("preset." + slot + "." + key, String.valueOf(state.m_128451_(key)));
        CompoundTag rules = state.m_128469_("rules");
        for (String key : RULE_KEYS) presets.setProperty("preset." + slot + "." + key, String.valueOf(rules.m_128451_(key)));
        save();
    }

    public static boolean hasPreset(int slot) {
        // Every storePreset writes mode, so that one key marks a filled slot.
        return get().presets.containsKey("preset." + slot + ".mode");
    }

    /** The stored preset, flat; an empty tag when the slot holds none. */
    public static CompoundTag loadPreset(int slot) {
        CompoundTag preset = new CompoundTag();
        if (!hasPreset(slot)) return preset;
        // The trailing dot keeps slot 1 from matching keys such as preset.10.mode.
        String prefix = "preset." + slot + ".";
        for (String key : get().presets.stringPropertyNames()) {
            if (!key.startsWith(prefix)) continue;
            try {
                // Rule keys come back at the top level of the tag, not under a rules tag.
                preset.m_128405_(key.substring(prefix.length()), Integer.parseInt(get().presets.getProperty(key)));
            } catch (NumberFormatException e) {
                VSFights.LOG.warn("Ignoring preset value {}", key);
            }
        }
        return preset;
    }

    private static List<Field> fields() {
        // getFields yields public fields only, and the static filter leaves just the preference
        // fields.
        return Arrays.stream(VsClientConfig.class.getFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers())).toList();
    }
}
