package com.melrino.vsfights;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.TickEvent;

/**
 * Visual review run, started from the client tick by -Dvsfights.review=true: every 20 ticks one
 * step opens the menu, walks its tabs, selects a fighter and an egg, scrolls a roster, starts a
 * local reveal and logs what the test hooks read, then closes the menu and stops.
 */
final class VsVisualTests {
    private static int ticks;
    private static int step;

    private VsVisualTests() {}

    static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || step < 0 || ++ticks % 20 != 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        VsScreen screen = mc.f_91080_ instanceof VsScreen open ? open : null;
        if (step == 0) {
            // Opened as the menu key does: the server is asked for its state first.
            VsNetwork.request(0, 0, 0);
            mc.m_91152_(screen = new VsScreen());
            VSFights.LOG.info("Review: menu opened on tab {}", screen.tabForTests());
        } else if (screen == null) {
            VSFights.LOG.warn("Review: the menu closed early at step {}", step);
            step = -1;
            return;
        } else if (step <= 10) {
            screen.selectTabForTests(step - 1);
            VSFights.LOG.info("Review: tab {} open", screen.tabForTests());
        } else if (step == 11) {
            CompoundTag first = VsClient.stateForTests().m_128437_("roster", 10).stream()
                    .map(CompoundTag.class::cast).findFirst().orElse(null);
            // The Teams tab builds the roster panels; the egg goes first, since choosing one drops the fighter selection.
            screen.selectTabForTests(1);
            screen.selectEggForTests(0);
            if (first != null) screen.selectFighterForTests(first.m_128451_("id"));
            screen.scrollRosterForTests(1, 1);
            VSFights.LOG.info("Review: fighter {} selected, {} roster widgets visible", screen.selectedFighterForTests(),
                    screen.visibleRosterWidgetsForTests());
        } else if (step == 12) {
            VsEffects.begin(mc.f_91074_.m_20182_().m_82520_(0, 0.1, 2.6), Rarity.LEGENDARY, 0, 40, VsClient.ticks());
            VSFights.LOG.info("Review: local reveal active {}", VsClient.revealActiveForTests());
        } else {
            VSFights.LOG.info("Review: phase {}, {} vertices drawn, {} textured", VsClient.stateForTests().m_128461_("phase"),
                    VsSummonRenderer.renderedVerticesForTests(), VsSummonRenderer.texturedVerticesForTests());
            mc.m_91152_(null);
            VSFights.LOG.info("Review finished");
            step = -1;
            return;
        }
        step++;
    }
}
