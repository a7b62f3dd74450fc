/*
 * Tests the summon reveal, the cosmetic aura, the local preview and the results screen, with an
 * arena built once before all tests. The tests run in order: test 1 hatches a legendary zombie on
 * the red half and keeps it in legendary, test 2 needs that fighter, and test 4 adds a blue
 * skeleton, fights, opens the results and runs a rematch. Reveals are read from
 * VsEffects.reveals(), taking the last one as the newest; tickTo times them with VsClient.ticks()
 * against a reveal's start and duration. Camera shake is probed by posting a new camera-angles
 * event and reading its yaw back. Config flags changed inside a test are set back before it ends.
 */
package com.melrino.vsfights;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Job 21 (summon reveal effects, auras, local preview) and job 22 (the results screen). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EffectsResultsTest extends ClientFixture {
    /**
     * ARGB colour the pixel at (2, 40) must keep when no flash is drawn.
     */
    static final int SKY = 0xFF7A9CD8;
    static Mob legendary;

    @BeforeAll static void stage() { build(); }

    static ViewportEvent.ComputeCameraAngles angles() {
        // Built with yaw 90; a yaw other than 90 after posting means a listener applied camera
        // shake.
        var event = new ViewportEvent.ComputeCameraAngles(0, 90, 10, 0);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Ticks until the newest reveal is the given number of ticks past its duration. */
    static VsEffects.Reveal tickTo(int afterReveal) {
        VsEffects.Reveal r = VsEffects.reveals().get(VsEffects.reveals().size() - 1);
        // Waits, up to 300 ticks, until ticks since the reveal's start reach its duration plus
        // afterReveal; with duration 20 and afterReveal 1 that is 21 ticks after start.
        until(() -> VsClient.ticks() - r.start() >= r.duration() + afterReveal, 300);
        return r;
    }

    @Test @Order(1)
    void aLegendaryEggRevealsWithSoundParticlesShakeFlashAndTheWorldSequence() {
        in("give minecraft:zombie_spawn_egg 1");
        in("slot " + slotOf("zombie"));
        VsScreen screen = menu();
        screen.selectTabForTests(3);
        // Legendary rarity and the held-egg style are chosen in the Summoning tab before the throw
        // toward yaw 90.
        press(tr("rarity.vsfights.legendary"));
        press(tr("ui.vsfights.style_held_egg"));
        in("key ESCAPE", "look 90 20", "use", "tick 1");
        until(() -> VsClient.revealActiveForTests(), 40);
        VsEffects.Reveal r = VsEffects.reveals().get(0);
        assertEquals(Rarity.LEGENDARY, r.rarity());
        // x below 0 is the red half.
        assertTrue(r.at().f_82479_ < 0, "on the red half");
        assertTrue(mc.f_91073_.sounds.stream().anyMatch(s -> s.what().toString().contains("summon_open")), "opening sound");
        int particles = mc.f_91073_.particles.size();
        game.tick(10);
        assertTrue(mc.f_91073_.particles.size() > particles, "particles while revealing");
        mc.renderFrame();
        assertTrue(VsSummonRenderer.renderedVerticesForTests() > 0, "the world sequence is drawn");
        // Until the reveal's duration has passed, the yaw stays at 90.
        assertEquals(90, angles().getYaw(), "no shake before the reveal moment");
        tickTo(1);
        assertNotEquals(90, angles().getYaw(), 1e-4, "camera shake");
        mc.renderFrame();
        assertNotEquals(SKY, mc.frame.getRGB(2, 40), "screen flash");
        // Reduced flashing removes both the flash and the shake on this same tick; the flag is
        // reset because the config is shared with later tests.
        VsClientConfig.get().reducedFlashing = true;
        mc.renderFrame();
        assertEquals(SKY, mc.frame.getRGB(2, 40), "reduced flashing: no flash");
        assertEquals(90, angles().getYaw(), "reduced flashing: no shake");
        VsClientConfig.get().reducedFlashing = false;
        // Waits for the reveal to become a fighter and keeps it for the aura test.
        until(() -> state().m_128451_("pending") == 0 && !fighters().isEmpty(), 100);
        legendary = fighters().get(0);
    }

    @Test @Order(2)
    void legendaryFightersWearAnAura() {
        in("look 90 10");
        VsClientConfig c = VsClientConfig.get();
        // Health bars off, so anything renderFrame counts comes from the aura; with the glow off
        // too the count is 0.
        c.health = false;
        assertTrue(mc.renderFrame() > 0, "the aura alone");
        c.showCosmeticGlow = false;
        assertEquals(0, mc.renderFrame());
        c.showCosmeticGlow = true;
        c.health = true;
    }

    @Test @Order(3)
    void previewRunsTheRevealOnThisClientOnly() {
        int entities = fighters().size();
        in("look 90 0");
        menu().selectTabForTests(3);
        press(tr("rarity.vsfights.epic"));
        press(tr("ui.vsfights.preview_short"));
        assertNull(mc.f_91080_, "the preview closes the menu");
        VsEffects.Reveal r = VsEffects.reveals().get(VsEffects.reveals().size() - 1);
        assertEquals(Rarity.EPIC, r.rarity());
        // The preview reveal sits 2.6 blocks from the player, measured in x and z only.
        assertEquals(2.6, Math.hypot(r.at().f_82479_ - p.m_20185_(), r.at().f_82481_ - p.m_20189_()), 1e-6, "2.6 blocks ahead");
        game.tick(5);
        mc.renderFrame();
        assertTrue(VsSummonRenderer.renderedVerticesForTests() > 0);
        // Turning summon effects off stops the preview from drawing on the very next frame.
        VsClientConfig.get().summonEffects = false;
        mc.renderFrame();
        assertEquals(0, VsSummonRenderer.renderedVerticesForTests());
        VsClientConfig.get().summonEffects = true;
        // 21 ticks past the reveal's duration it is no longer active.
        tickTo(21);
        assertFalse(VsClient.revealActiveForTests(), "the reveal ends");
        assertEquals(entities, fighters().size(), "nothing spawned on the server");
    }

    @Test @Order(4)
    void aResultOpensTheResultsScreenWhoseButtonsAct() {
        // A blue skeleton joins the red zombie so the fight has two sides to finish.
        hatch("skeleton", false);
        fight();
        assertInstanceOf(VsResultsScreen.class, mc.f_91080_);
        var text = frame();
        assertTrue(text.containsAll(java.util.List.of(tr("ui.vsfights.results"), VsClient.resultTitle(state()), tr("ui.vsfights.survivors"),
                tr("ui.vsfights.defeated"), tr("ui.vsfights.duration"))), text.toString());
        press(tr("ui.vsfights.close_results"));
        assertNull(mc.f_91080_);
        menu().selectTabForTests(0);
        press(tr("ui.vsfights.results"));
        assertInstanceOf(VsResultsScreen.class, mc.f_91080_);
        in("key M");
        assertInstanceOf(VsScreen.class, mc.f_91080_, "the menu key goes to the menu");
        in("key ESCAPE");
        // Turned off before the rematch so the final check can show no results screen opens on its
        // own.
        VsClientConfig.get().autoResults = false;
        menu().selectTabForTests(0);
        press(tr("ui.vsfights.results"));
        press(tr("ui.vsfights.rematch"));
        assertNull(mc.f_91080_);
        // Up to 5 ticks for exactly two reveals to be listed after the rematch press.
        until(() -> VsEffects.reveals().size() == 2, 5);
        assertTrue(VsEffects.reveals().stream().anyMatch(r -> r.rarity() == Rarity.LEGENDARY), "the client shows the replayed reveals");
        // Waits for staging with canStart set before counting the returned fighters.
        until(() -> phase().equals("staging") && state().m_128471_("canStart"), 300);
        assertEquals(2, fighters().size(), "the rematch brings both fighters back");
        fight();
        game.tick(2);
        assertNull(mc.f_91080_, "no automatic results screen when turned off");
    }
}
