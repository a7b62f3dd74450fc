/*
 * Tests the HUD shown in the arena and the health bars and name tags drawn over fighters. Before
 * all tests it checks that no HUD shows outside the arena, builds it, hatches a red zombie and a
 * blue skeleton, and turns off automatic results so the finished fight leaves the world view open
 * for text checks. The tests run in order, share the two fighters, and set back each config value
 * they change; the last one runs the fight to its result. Text is read through frame(), and
 * renderFrame's return value shows whether bars were drawn.
 */
package com.melrino.vsfights;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Job 19 (the HUD) and job 20 (health bars and name tags over fighters). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudRenderTest extends ClientFixture {
    static Mob red, blue;

    @BeforeAll static void stage() {
        assertFalse(frame().contains("VS"), "no HUD outside the arena");
        build();
        red = hatch("zombie", true);
        blue = hatch("skeleton", false);
        VsClientConfig.get().autoResults = false;
    }

    /**
     * Posts a name-tag event for the mob and returns the result listeners left on it; DENY means
     * the vanilla tag is suppressed.
     */
    static Event.Result nameTag(Mob mob) {
        RenderNameTagEvent event = new RenderNameTagEvent(mob);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult();
    }

    @Test @Order(1)
    void hudShowsTeamsPhaseAndMenuKeyAndHidesWithF1OrAScreen() {
        var text = frame();
        assertTrue(text.containsAll(java.util.List.of(tr("team.vsfights.red") + " 1", tr("team.vsfights.blue") + " 1", "VS", tr("phase.vsfights.staging"),
                VsClient.menuKeyName() + " " + tr("ui.vsfights.menu"))), text.toString());
        // F1 hides the HUD; the second F1 brings it back before M opens the menu.
        in("key F1");
        assertFalse(frame().contains("VS"));
        in("key F1", "key M", "tick 1");
        assertFalse(frame().contains(VsClient.menuKeyName() + " " + tr("ui.vsfights.menu")), "no HUD under a screen");
        in("key ESCAPE");
    }

    @Test @Order(2)
    void barsAndNamesShowOverFightersInViewAndTheNameTagIsDenied() {
        // Yaw 90 faces the red fighter.
        in("look 90 10", "tick 1");
        long drawn = mc.renderFrame();
        assertTrue(drawn > 0);
        assertTrue(mc.frameText.contains(tr("team.vsfights.red") + " · " + state().m_128437_("roster", 10).m_128728_(0).m_128461_("name")), mc.frameText.toString());
        assertEquals(Event.Result.DENY, nameTag(red));
        VsClientConfig c = VsClientConfig.get();
        // Mode 1 shows a percentage and mode 2 current over max health; mode 0 is restored.
        c.healthMode = 1;
        assertTrue(frame().contains("HP 100%"));
        c.healthMode = 2;
        assertTrue(frame().contains(VsHealthRenderer.number(red.m_21223_()) + " / " + VsHealthRenderer.number(red.m_21233_()) + " HP"));
        c.healthMode = 0;
        // Facing the other way, the red fighter's name is no longer drawn.
        in("look -90 10");
        assertFalse(frame().contains(tr("team.vsfights.red") + " · " + state().m_128437_("roster", 10).m_128728_(0).m_128461_("name")), "out of view");
    }

    @Test @Order(3)
    void optionsHideTheBars() {
        VsClientConfig c = VsClientConfig.get();
        in("look 60 10", "tick 1");
        // With targeted-only bars, looking at yaw 60 hits no fighter, so nothing is drawn.
        c.targetedOnly = true;
        assertEquals(0, mc.renderFrame(), "not aimed at");
        // Pitches down by atan2(1.62 − half the mob's height, distance), which aims from eye
        // height at the middle of the red fighter.
        in("look 90 " + Math.toDegrees(Math.atan2(1.62 - red.m_20206_() / 2, red.m_20182_().m_82554_(p.m_20182_()))), "tick 1");
        assertSame(red, mc.f_91076_);
        assertTrue(mc.renderFrame() > 0, "aimed at");
        c.targetedOnly = false;
        // A 2-block range is shorter than the distance to the fighter, so nothing is drawn; 32 is
        // restored.
        c.healthDistance = 2;
        assertEquals(0, mc.renderFrame(), "too far");
        c.healthDistance = 32;
        c.health = false;
        assertEquals(0, mc.renderFrame());
        // With health display off, the name tag is no longer denied.
        assertEquals(Event.Result.DEFAULT, nameTag(red));
        c.health = true;
    }

    @Test @Order(4)
    void countdownRunningFeedBossPanelsAndResultBanner() {
        VsNetwork.request(3, 0, 0);
        until(() -> phase().equals("countdown"), 3);
        assertTrue(frame().containsAll(java.util.List.of("3", tr("ui.vsfights.versus", 1, 1))), mc.frameText.toString());
        until(() -> phase().equals("running"), 80);
        game.tick(1);
        // The timer reads 10:00 or 09:5x one tick after the fight starts.
        assertTrue(frame().stream().anyMatch(t -> t.matches("(10:00|09:5\\d) · " + tr("phase.vsfights.running"))), mc.frameText.toString());
        VsClientConfig.get().bossMode = 2;
        // Boss mode 2 adds panels of the form "… HP · 75%".
        assertTrue(frame().stream().anyMatch(t -> t.matches(".* HP · \\d+%")), "boss panels");
        until(() -> phase().equals("finished"), 2000);
        String title = VsClient.resultTitle(state());
        var text = frame();
        assertTrue(text.contains(title) && text.contains(tr("ui.vsfights.result_hint", VsClient.menuKeyName())), text.toString());
        var feed = state().m_128437_("feed", 10);
        String line = feed.m_128728_(feed.size() - 1).m_128461_("text");
        // The feed panel may cut the line, so any drawn text over 20 characters that starts the
        // latest feed entry counts.
        assertTrue(text.stream().anyMatch(t -> t.length() > 20 && line.startsWith(t)), "kill feed line (cut to the panel) " + line + " in " + text);
        // 100 ticks later both the result banner and the feed line are gone.
        game.tick(100);
        assertFalse(frame().contains(title) && frame().contains(tr("ui.vsfights.result_hint", VsClient.menuKeyName())), "the banner goes after 100 ticks");
        assertFalse(frame().stream().anyMatch(t -> t.length() > 20 && line.startsWith(t)), "the feed line goes after 5 s");
    }
}
