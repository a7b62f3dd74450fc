/*
 * Exercises the client menu end to end through scripted input lines: opening it with the M key,
 * moving between the ten tabs by nav button and Ctrl+arrows, scrolling the nav list and the page
 * content, the confirm dialog before building, keeping focus when the server rebuilds a page, the
 * page buttons, and the review mode switched on by a system property. The tests run in @Order
 * sequence on one shared game, so each starts from what the previous one left, for example the
 * arena built to staging in order 4.
 */
package com.melrino.vsfights;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Job 17 (the menu: tabs, nav, scrolling, keys, confirm dialogs, focus, page buttons), job 16 (get controls) and job 24 (visual review mode). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest extends ClientFixture {
    /**
     * Index i is the tab number tabForTests reports after the i-th nav button is clicked, and
     * TABS[i] forms both the nav label key and, except for tab 3, the page title key.
     */
    static final String[] TABS = {"overview", "teams", "arena", "summoning", "effects", "health", "rules", "tournament", "audio", "general"};

    /**
     * Keeps only widgets whose class simple name is NavButton, in screen widget order; when the
     * list does not fit, only the visible rows come back (four at height 240).
     */
    static List<AbstractWidget> nav() {
        return mc.f_91080_.m_6702_().stream().filter(w -> w.getClass().getSimpleName().equals("NavButton")).map(AbstractWidget.class::cast).toList();
    }

    /**
     * Finds the first widget whose text equals label and returns its m_252907_ value, which the
     * tests compare across scrolls; throws NoSuchElementException if no widget has that text.
     */
    static int y(String label) {
        return mc.f_91080_.m_6702_().stream().map(AbstractWidget.class::cast).filter(w -> w.m_6035_().getString().equals(label))
                .findFirst().orElseThrow().m_252907_();
    }

    @Test @Order(1)
    void keyMOpensTheMenuAndTheNavOpensAllTenTabs() {
        // Two ticks after the key let the state answer arrive, and the menu opens on tab 3 in the
        // idle phase.
        in("key M", "tick 2");
        VsScreen screen = assertInstanceOf(VsScreen.class, mc.f_91080_);
        assertEquals(3, screen.tabForTests());
        assertEquals("idle", phase(), "request 0 brought the state");
        assertEquals(10, nav().size());
        for (int i = 0; i < 10; i++) {
            AbstractWidget button = nav().get(i);
            assertEquals(tr("ui.vsfights.nav." + TABS[i]), button.m_6035_().getString());
            // Clicks 20 px right of and 5 px below the button's corner so the point lands inside
            // it.
            in("click " + (button.m_252754_() + 20) + " " + (button.m_252907_() + 5));
            assertEquals(i, screen.tabForTests());
            // Tab 3 is the only page whose title key differs from its nav key (lab_title rather
            // than tab.summoning).
            assertTrue(frame().contains(tr(i == 3 ? "ui.vsfights.lab_title" : "ui.vsfights.tab." + TABS[i])), TABS[i]);
        }
        // The loop leaves tab 9 selected, so Ctrl+Right wraps to 0 and two Ctrl+Left presses go 0
        // → 9 → 8.
        in("key RIGHT ctrl");
        assertEquals(0, screen.tabForTests(), "Ctrl+Right wraps to the first tab");
        in("key LEFT ctrl", "key LEFT ctrl");
        assertEquals(8, screen.tabForTests());
        in("key M");
        assertNull(mc.f_91080_, "the menu key closes the menu");
    }

    @Test @Order(2)
    void navArrowsAndWheelScrollTheTabListWhenItDoesNotFit() {
        VsScreen screen = menu();
        assertFalse(widgets("▲").get(0).f_93623_ || widgets("▼").get(0).f_93623_, "all ten tabs fit at 854 x 480");
        // At height 240 only four nav rows fit, so scrolling turns on; the last line of the test
        // restores 854 x 480 for the tests after it.
        screen.m_6575_(mc, 854, 240);
        assertEquals(4, nav().size());
        assertFalse(widgets("▲").get(0).f_93623_);
        press("▼");
        assertEquals(tr("ui.vsfights.nav.teams"), nav().get(0).m_6035_().getString());
        AbstractWidget first = nav().get(0);
        // A wheel delta of -10 still moves a single row, from teams to arena.
        in("scroll " + (first.m_252754_() + 5) + " " + (first.m_252907_() + 5) + " -10");
        assertEquals(tr("ui.vsfights.nav.arena"), nav().get(0).m_6035_().getString(), "one row per notch");
        // Five presses from first row 2 would reach 7, but the first row stops at 6 (rules), where
        // tabs 6 to 9 fill the four rows, so ▼ turns off.
        press("▼"); press("▼"); press("▼"); press("▼"); press("▼");
        assertEquals(tr("ui.vsfights.nav.rules"), nav().get(0).m_6035_().getString(), "the last four tabs show");
        assertFalse(widgets("▼").get(0).f_93623_);
        assertTrue(widgets("▲").get(0).f_93623_);
        // If menu() opens on tab 3 as in order 1, Ctrl+Right selects effects (4), which lies above
        // the visible rows, so the list scrolls back until it is the first row.
        in("key RIGHT ctrl");
        assertEquals(tr("ui.vsfights.nav.effects"), nav().get(0).m_6035_().getString(), "a tab change brings its nav button into view");
        screen.m_6575_(mc, 854, 480);
    }

    @Test @Order(3)
    void wheelAndPageKeysScrollTheContentWithinItsLength() {
        VsScreen screen = menu();
        // Tab 3 has content long enough to scroll; a positive delta at the top changes nothing,
        // and a delta of -3 moves by one 24 px step.
        screen.selectTabForTests(3);
        String held = tr("ui.vsfights.use_held_egg");
        int top = y(held);
        in("scroll 200 300 1");
        assertEquals(top, y(held), "already at the top");
        in("scroll 200 300 -3");
        assertEquals(top - 24, y(held), "one notch is 24 px whatever the delta");
        in("key PAGE_DOWN", "key PAGE_DOWN", "key PAGE_DOWN", "key PAGE_DOWN");
        int bottom = y(held);
        assertTrue(bottom < top - 24);
        // Four page-downs already reach the end, so the fifth leaves the label in place, and five
        // page-ups bring it back exactly to the top.
        in("key PAGE_DOWN");
        assertEquals(bottom, y(held), "clamped at the end of the content");
        in("key PAGE_UP", "key PAGE_UP", "key PAGE_UP", "key PAGE_UP", "key PAGE_UP");
        assertEquals(top, y(held));
    }

    @Test @Order(4)
    void prepareAsksFirstEscapeDeclinesAndYesBuilds() {
        menu().selectTabForTests(2);
        // Prepare on the arena tab (2) opens a ConfirmScreen instead of building; its text must
        // contain 32, 32 and the unbreakable wording.
        press(tr("ui.vsfights.prepare"));
        assertInstanceOf(ConfirmScreen.class, mc.f_91080_);
        assertTrue(frame().contains(tr("ui.vsfights.build_confirm", 32, 32, tr("ui.vsfights.unbreakable"))));
        // Escape declines: the menu returns and the phase stays idle, so nothing was built.
        in("key ESCAPE", "tick 2");
        assertInstanceOf(VsScreen.class, mc.f_91080_);
        assertEquals("idle", phase());
        press(tr("ui.vsfights.prepare"));
        press(tr("gui.yes"));
        assertInstanceOf(VsScreen.class, mc.f_91080_);
        // Building must start within 3 ticks of Yes and staging follow within 600, after which the
        // state reports the player inside.
        until(() -> phase().equals("building"), 3);
        until(() -> phase().equals("staging"), 600);
        assertTrue(state().m_128471_("inside"));
    }

    @Test @Order(5)
    void focusStaysOnTheSameButtonWhenTheServerUpdates() {
        VsScreen screen = menu();
        screen.selectTabForTests(6);
        // Four TAB presses focus some button on the rules page (6); request 0 then rebuilds the
        // page, and the new widget at the same index with the same text must hold focus.
        in("key TAB", "key TAB", "key TAB", "key TAB");
        var focused = (AbstractWidget) screen.m_7222_();
        int index = screen.m_6702_().indexOf(focused);
        VsNetwork.request(0, 0, 0);
        game.tick(2);
        assertNotSame(focused, screen.m_7222_(), "the page was rebuilt");
        assertEquals(index, screen.m_6702_().indexOf(screen.m_7222_()));
        assertEquals(focused.m_6035_().getString(), ((AbstractWidget) screen.m_7222_()).m_6035_().getString());
    }

    @Test @Order(6)
    void eachPageButtonActs() {
        VsScreen screen = menu();
        screen.selectTabForTests(0);
        press(tr("ui.vsfights.setup_arena"));
        assertEquals(2, screen.tabForTests());
        screen.selectTabForTests(1);
        press(tr("ui.vsfights.teams"));
        assertEquals(1, state().m_128451_("mode"));
        press(tr("ui.vsfights.duel"));
        assertEquals(0, state().m_128451_("mode"));
        screen.selectTabForTests(6);
        // The button label carries the current value, so pressing the "on" label turns intro off
        // on the server and the rebuilt page shows "off".
        press(tr("ui.vsfights.battle_intro") + ": " + tr("ui.vsfights.on"));
        assertFalse(BattleRules.get(game.server).intro);
        assertFalse(widgets(tr("ui.vsfights.battle_intro") + ": " + tr("ui.vsfights.off")).isEmpty(), "the page shows the server's answer");
        screen.selectTabForTests(7);
        press(tr("ui.vsfights.tournament_size", 4));
        assertFalse(widgets(tr("ui.vsfights.tournament_size", 8)).isEmpty());
        screen.selectTabForTests(8);
        // Clearing the recorded sounds first means the legendary summon sound must come from Test
        // summon.
        mc.m_91106_().played.clear();
        press(tr("ui.vsfights.test_summon"));
        assertTrue(mc.m_91106_().played.stream().anyMatch(s -> ((SimpleSoundInstance) s).sound.m_11660_().toString().equals("vsfights:summon_legendary")));
        press(tr("ui.vsfights.done"));
        assertNull(mc.f_91080_);
        // Overview → get controls (/vs tools) gives back the controls the player no longer holds.
        clear(s -> s.m_41720_() instanceof BattleControlItem);
        menu().selectTabForTests(0);
        press(tr("ui.vsfights.get_controls"));
        assertNull(mc.f_91080_);
        assertEquals(List.of(1, 1), List.of(count("vsfights:start_control"), count("vsfights:stop_control")));
    }

    @Test @Order(7)
    void reviewModeWalksTheMenuFromTheClientTick() {
        // One fighter per side gives the review a roster, so the log must name the first roster id
        // as selected.
        hatch("zombie", true);
        hatch("skeleton", false);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The property turns review mode on and stderr is captured to read its lines; the finally
        // block restores both so later tests run normally.
        System.setProperty("vsfights.review", "true");
        System.setErr(new PrintStream(log, true));
        try {
            // Within 20 ticks the review opens the menu by itself, 200 more reach the last tab
            // (9), and within 60 more it closes the menu.
            game.tick(20);
            VsScreen screen = assertInstanceOf(VsScreen.class, mc.f_91080_);
            game.tick(200);
            assertEquals(9, screen.tabForTests());
            game.tick(60);
        } finally {
            System.setErr(err);
            System.clearProperty("vsfights.review");
        }
        assertNull(mc.f_91080_, "review closes the menu when done");
        String text = log.toString();
        for (String line : List.of("Review: menu opened on tab 3", "Review: tab 0 open", "Review: tab 9 open", "Review: local reveal active true", "Review finished"))
            assertTrue(text.contains(line), line + " in\n" + text);
        // A staging line with 0 vertices would mean the reveal drew nothing.
        assertFalse(text.contains("Review: phase staging, 0 vertices drawn"), "the reveal was drawn");
        int first = state().m_128437_("roster", 10).m_128728_(0).m_128451_("id");
        assertTrue(text.contains("Review: fighter " + first + " selected, ") && !text.contains("selected, 0 roster widgets"), text);
    }
}
