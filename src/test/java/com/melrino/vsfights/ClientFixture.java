package com.melrino.vsfights;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;

import static org.junit.jupiter.api.Assertions.*;

/** The host as ServerFixture boots it; the player acts through the launcher's input lines. */
abstract class ClientFixture extends ServerFixture {
    static Minecraft mc;

    @BeforeAll static void client() { mc = game.client; }

    static void in(String... lines) { for (String line : lines) assertTrue(game.input(line)); }

    static VsScreen menu() {
        if (!(mc.f_91080_ instanceof VsScreen)) in("key M", "tick 2");
        return assertInstanceOf(VsScreen.class, mc.f_91080_);
    }

    /** The open screen's shown widgets whose label contains the text. */
    static List<AbstractWidget> widgets(String label) {
        return mc.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.f_93624_ && a.m_6035_().getString().contains(label))
                .map(AbstractWidget.class::cast).toList();
    }

    /** Clicks the middle of the first shown widget with that label (paging the menu down to it), then one tick. */
    static void press(String label) {
        List<AbstractWidget> found = widgets(label);
        if (found.isEmpty() && mc.f_91080_ instanceof VsScreen) in("key PAGE_UP", "key PAGE_UP", "key PAGE_UP", "key PAGE_UP");
        for (int page = 0; found.isEmpty() && page < 4 && mc.f_91080_ instanceof VsScreen; page++) { found = widgets(label); if (found.isEmpty()) in("key PAGE_DOWN"); }
        assertFalse(found.isEmpty(), "no widget " + label + " on " + mc.f_91080_);
        AbstractWidget w = found.get(0);
        in("click " + (w.m_252754_() + w.f_93618_ / 2) + " " + (w.m_252907_() + w.f_93619_ / 2), "tick 1");
    }

    /** The text the last frame drew. */
    static List<String> frame() { mc.renderFrame(); return mc.frameText; }

    /** Builds the small arena from the menu's Arena tab (confirmed), the host moved in. */
    static void build() {
        menu().selectTabForTests(2);
        press(tr("ui.vsfights.prepare"));
        press(tr("gui.yes"));
        until(() -> phase().equals("staging"), 600);
        in("key ESCAPE");
    }

    /** Throws a spawn egg of the mob onto RED or BLUE and waits until it has hatched. */
    static Mob hatch(String mob, boolean red) {
        int before = fighters().size();
        in("give minecraft:" + mob + "_spawn_egg 1");
        in("slot " + slotOf(mob), "look " + (red ? 90 : -90) + " 20", "use", "tick 4");
        until(() -> fighters().size() > before && state().m_128451_("pending") == 0, 200);
        return fighters().get(fighters().size() - 1);
    }

    static int slotOf(String mob) {
        for (int i = 0; i < 9; i++) if (p.m_150109_().m_8020_(i).m_150930_(item("minecraft:" + mob + "_spawn_egg"))) return i;
        return fail("no " + mob + " egg in the hotbar");
    }

    /** Starts the staged fight, skips the intro and runs it to its result. */
    static void fight() {
        VsNetwork.request(3, 0, 0);
        until(() -> phase().equals("countdown") || phase().equals("running"), 5);
        VsNetwork.request(12, 0, 0);
        until(() -> phase().equals("finished"), 2000);
    }
}
