/*
 * Tests that preferences changed through the VS menu survive a full client restart, that presets
 * save and restore the arena mode and rules, and that a reset restores the defaults while keeping
 * presets. The tests run in order on one shared game: test 1 saves preset 1, test 2 expects it to
 * still exist after the restart, and test 3 resets the reloaded config. values snapshots every
 * public instance field of VsClientConfig into a name-sorted map, so whole configurations compare
 * with one equals. changeEverything drives the menu like a player, through pressNth, to move each
 * of those fields off its default.
 */
package com.melrino.vsfights;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Job 18: client preferences from the menu kept across a restart, presets, reset. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientPrefsTest extends ClientFixture {
    /**
     * Snapshot of the live config that VsClientConfig.get() returns, as opposed to a freshly
     * constructed default one.
     */
    static Map<String, Object> values() throws IllegalAccessException { return values(VsClientConfig.get()); }

    static Map<String, Object> values(VsClientConfig config) throws IllegalAccessException {
        Map<String, Object> values = new TreeMap<>();
        // Static fields are skipped so only per-instance preferences are compared, and getFields
        // only yields public fields; the TreeMap keys sort by name, so two snapshots are equal
        // whenever every field value is equal.
        for (Field f : VsClientConfig.class.getFields()) if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) values.put(f.getName(), f.get(config));
        return values;
    }

    /** Presses the n-th shown, active widget with exactly this label, paging down the content until it shows. */
    static boolean pressNth(String label, int n) {
        // Up to four passes: each looks only at the widgets shown right now, and if fewer than n +
        // 1 match it pages down and tries again; after four misses it returns false, which ends
        // the "−" loop in changeEverything.
        for (int page = 0; page < 4; page++) {
            var found = mc.f_91080_.m_6702_().stream().map(AbstractWidget.class::cast)
                    .filter(w -> w.f_93624_ && w.f_93623_ && w.m_6035_().getString().equals(label)).toList();
            if (found.size() > n) {
                AbstractWidget w = found.get(n);
                // The click lands 5 pixels below the widget's top rather than at its vertical
                // middle.
                in("click " + (w.m_252754_() + w.f_93618_ / 2) + " " + (w.m_252907_() + 5), "tick 1");
                return true;
            }
            in("key PAGE_DOWN");
        }
        return false;
    }

    /** Flips every On/Off toggle and the cycling rows once, and lowers every setting one step. */
    static void changeEverything(int tab) {
        VsScreen screen = menu();
        screen.selectTabForTests(tab);
        var labels = new java.util.ArrayList<String>();
        // The page-down runs in the loop update, so labels are gathered from four scroll
        // positions; a label already collected from an earlier page is not added twice.
        for (int page = 0; page < 4; page++, in("key PAGE_DOWN"))
            mc.f_91080_.m_6702_().stream().map(w -> ((AbstractWidget) w).m_6035_().getString())
                    .filter(l -> l.endsWith(": " + tr("ui.vsfights.on")) || l.endsWith(": " + tr("ui.vsfights.off")) || l.startsWith(tr("ui.vsfights.quality", ""))
                            || l.startsWith(tr("ui.vsfights.health_mode", "")) || l.startsWith(tr("ui.vsfights.boss_ui", "")))
                    .filter(l -> !labels.contains(l)).forEach(labels::add);
        // The sort key is false for On/Off labels and true for the rest, and false sorts first, so
        // toggles are pressed before the quality, health mode and boss UI cycling rows.
        labels.sort(java.util.Comparator.comparing(l -> !l.matches(".*: (" + tr("ui.vsfights.on") + "|" + tr("ui.vsfights.off") + ")")));
        // The tab is selected again before each press so each search starts from the tab's first
        // page, since pressNth may have paged down.
        for (String label : labels) { screen.selectTabForTests(tab); assertTrue(pressNth(label, 0), label); }
        screen.selectTabForTests(tab);
        // Presses the 0th, 1st, 2nd "−" and so on until pressNth finds no i-th one, lowering each
        // setting one step.
        for (int i = 0; pressNth("−", i); i++) screen.selectTabForTests(tab);
    }

    @Test @Order(1)
    void presetsSaveAndLoadTheArenaModeAndRules() {
        menu().selectTabForTests(9);
        press(tr("ui.vsfights.preset_slot", 1));
        // Before anything is saved, the load button is inactive.
        assertFalse(widgets(tr("ui.vsfights.load_preset")).get(0).f_93623_, "slot 2 is empty");
        press(tr("ui.vsfights.save_preset"));
        // Read after saving, so this is the mode preset 1 holds.
        int mode = state().m_128451_("mode");
        assertTrue(VsClientConfig.hasPreset(1));
        // The limit goes to 20 and the mode to the other of 0 and 1; the two asserts below confirm
        // both changes landed before the preset is loaded.
        VsNetwork.request(10, 2, 20);
        VsNetwork.request(9, 1 - mode, 0);
        game.tick(2);
        assertEquals(20, BattleRules.get(game.server).limitMinutes);
        assertEquals(1 - mode, state().m_128451_("mode"));
        // Loading asks for confirmation first.
        press(tr("ui.vsfights.load_preset"));
        assertInstanceOf(ConfirmScreen.class, mc.f_91080_);
        press(tr("gui.yes"));
        game.tick(2);
        // 10 is the limit the preset held, restored together with the saved mode.
        assertEquals(10, BattleRules.get(game.server).limitMinutes);
        assertEquals(mode, state().m_128451_("mode"));
        assertEquals(2, ((VsScreen) mc.f_91080_).tabForTests(), "ends on the arena page");
    }

    @Test @Order(2)
    void everyToggleAndSettingIsKeptAcrossARestart() throws Exception {
        // Defaults come from a new VsClientConfig, not from the live one.
        Map<String, Object> defaults = values(new VsClientConfig());
        for (int tab : new int[]{4, 5, 8, 9}) changeEverything(tab);
        Map<String, Object> changed = values();
        for (String name : new String[]{"summonEffects", "victoryEffects", "cinematic", "showCosmeticGlow", "additionalRarities", "screenSpaceEffects", "cameraShake",
                "intensity", "density", "quality", "health", "targetedOnly", "names", "teams", "numbers", "percent", "lowHealth", "damageFeedback", "healthMode", "healthDistance", "bossMode",
                "barScale", "textScale", "customSounds", "reduceIntenseAudio", "summonVolume", "rarityVolume", "victoryVolume", "uiVolume", "killFeed", "autoResults", "countdown", "feedSeconds"})
            assertNotEquals(defaults.get(name), changed.get(name), name);
        // Closes the menu, stops the game and clears the static instance field so that after the
        // reboot VsClientConfig.get() cannot hand back the object held before the restart.
        in("key ESCAPE");
        game.stop();
        Field instance = VsClientConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Reboots in the same directory and rebinds the shared mc and p to the new game, which the
        // later tests also use.
        game = Main.boot(dir);
        mc = game.client;
        p = game.player;
        assertEquals(changed, values());
        assertTrue(VsClientConfig.hasPreset(1), "presets are kept too");
        menu().selectTabForTests(4);
        // Summon effects default to on, so after the flip the menu row must read Off.
        assertTrue(frame().contains(tr("ui.vsfights.summon_effects") + ": " + tr("ui.vsfights.off")), "the menu shows the kept values");
    }

    @Test @Order(3)
    void resetRestoresTheDefaultsButKeepsPresets() throws Exception {
        menu().selectTabForTests(9);
        press(tr("ui.vsfights.reset_preferences"));
        press(tr("gui.yes"));
        assertEquals(values(new VsClientConfig()), values());
        assertTrue(VsClientConfig.hasPreset(1));
        String file = java.nio.file.Files.readString(dir.resolve("config/vsfights-client.properties"));
        // The properties file holds both the default summonEffects value and preset 1's mode
        // entry.
        assertTrue(file.contains("summonEffects=true") && file.contains("preset.1.mode="), file);
    }
}
