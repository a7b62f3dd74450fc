/*
 * Shows the end-of-match results held in one CompoundTag and offers the follow-up actions.
 * Initialisation sizes a centred panel from the window, records the open tick and adds four
 * buttons, two of them enabled only for the host according to the client state. Rendering reads
 * the copied result tag each frame for the winner colour, title, champion or winner name and three
 * stat cards.
 */
package com.melrino.vsfights;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class VsResultsScreen extends Screen {
    private final CompoundTag result;
    private int left, top, w, h, opened;
    /**
     * The tag is copied, so later changes to the caller's tag do not alter what is shown.
     */
    public VsResultsScreen(CompoundTag s) { super(Component.m_237115_("ui.vsfights.results")); result = s.m_6426_(); }
    @Override public boolean m_7043_() { return false; }
    @Override protected void m_7856_() {
        // The panel is capped at 520 by 226 and keeps an 8 pixel margin per side; on a 400 wide
        // window w is 384 and left is 8. opened anchors the title zoom in render.
        w = Math.min(520, f_96543_ - 16); h = Math.min(226, f_96544_ - 16); left = (f_96543_ - w) / 2; top = (f_96544_ - h) / 2; opened = VsClient.ticks();
        // Two columns of width bw with 10 pixel outer margins and an 8 pixel gap: w 384 gives bw
        // 178, and the second column starts at left + 196.
        int bw = (w - 28) / 2, y = top + h - 52; boolean host = VsClient.state().m_128471_("host");
        Button rematch = m_142416_(new VsUi.Control(left + 10, y, bw, 19, VsClient.tr("ui.vsfights.rematch"), VsUi.TEAL, b -> { VsNetwork.request(13, 0, 0); m_7379_(); }));
        rematch.f_93623_ = host && VsClient.state().m_128471_("canRematch");
        Button next = m_142416_(new VsUi.Control(left + 18 + bw, y, bw, 19, VsClient.tr("ui.vsfights.new_battle"), Side.BLUE.color, b -> { VsNetwork.request(14, 0, 0); m_7379_(); })); next.f_93623_ = host;
        m_142416_(new VsUi.Control(left + 10, y + 25, bw, 19, VsClient.tr("ui.vsfights.choose_arena"), VsUi.GOLD, b -> f_96541_.m_91152_(new VsScreen(2))));
        m_142416_(new VsUi.Control(left + 18 + bw, y + 25, bw, 19, VsClient.tr("ui.vsfights.close_results"), VsUi.MUTED, b -> m_7379_()));
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g); VsArcaneUi.background(g, left, top, w, h); g.m_280509_(left, top, left + w, top + h, 0xB2080B1C); VsArcaneUi.frame(g, left, top, w, h, VsUi.GOLD, .85f); VsArcaneUi.sigil(g, f_96543_ / 2 - 35, top + 3, 70, VsUi.GOLD, .2f, 0);
        int accent = result.m_128461_("winner").equals("red") ? Side.RED.color : result.m_128461_("winner").equals("blue") ? Side.BLUE.color : VsUi.GOLD; g.m_280509_(left, top, left + w, top + 3, 0xFF000000 | accent);
        boolean compact = h < 195; VsUi.center(g, VsClient.tr("ui.vsfights.results"), f_96543_ / 2, top + (compact ? 10 : 14), w - 20, VsUi.MUTED);
        // With cinematic on and reduced flashing off, the title shrinks from 1.45 at open to 1.3
        // after 12 ticks, for example 1.375 at tick 6; otherwise it stays at 1.3.
        float scale = VsClientConfig.get().cinematic && !VsClientConfig.get().reducedFlashing ? 1.3f + .15f * Math.max(0, 1 - (VsClient.ticks() - opened) / 12f) : 1.3f;
        // Translating to the anchor and drawing at 0,0 makes the scale grow around the title's
        // centre; the width is divided by scale so the trimmed text still fits once enlarged.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(f_96543_ / 2f, top + (compact ? 26 : 36), 0); g.m_280168_().m_85841_(scale, scale, 1); VsUi.center(g, VsClient.resultTitle(result), 0, 0, (int) ((w - 24) / scale), accent); g.m_280168_().m_85849_();
        String champ = result.m_128469_("tournament").m_128461_("champion");
        VsUi.center(g, champ.isEmpty() ? result.m_128461_("winnerName") : VsClient.tr("ui.vsfights.champion", champ), f_96543_ / 2, top + (compact ? 46 : 59), w - 24, VsUi.INK);
        int cy = top + (compact ? 65 : 82), cw = (w - 32) / 3; card(g, left + 10, cy, cw, VsClient.tr("ui.vsfights.survivors"), Integer.toString(result.m_128451_("survivors")), VsUi.TEAL); card(g, left + 16 + cw, cy, cw, VsClient.tr("ui.vsfights.defeated"), Integer.toString(result.m_128451_("defeated")), Side.RED.color); card(g, left + 22 + cw * 2, cy, cw, VsClient.tr("ui.vsfights.duration"), VsClient.clock(result.m_128451_("elapsed")), VsUi.GOLD);
        // At exactly 195 pixels high the layout is not compact, yet this line is still hidden.
        if (h > 195) VsUi.center(g, result.m_128451_("missing") > 0 ? VsClient.tr("ui.vsfights.missing", result.m_128451_("missing")) : VsClient.tr("ui.vsfights.no_stat_changes"), f_96543_ / 2, cy + 48, w - 24, VsUi.MUTED);
        super.m_88315_(g, mx, my, pt);
    }
    private static void card(GuiGraphics g, int x, int y, int w, String l, String v, int a) {
        VsUi.panel(g, x, y, w, 39, a); VsUi.center(g, l, x + w / 2, y + 7, w - 8, VsUi.MUTED); VsUi.center(g, v, x + w / 2, y + 23, w - 8, a);
    }
    @Override public boolean m_7933_(int key, int scan, int mod) { if (VsClient.menuKey(key, scan)) { f_96541_.m_91152_(new VsScreen()); return true; } return super.m_7933_(key, scan, mod); }
}
