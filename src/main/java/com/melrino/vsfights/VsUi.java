/*
 * Shared drawing helpers and a styled button used by the Vs screens. text and center trim a string
 * to a pixel width before drawing; Control replaces the vanilla button look and click sound with
 * panel-style rendering tinted by its accent.
 */
package com.melrino.vsfights;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

final class VsUi {
    /**
     * These are RGB values without alpha; callers OR in an alpha byte, as with 0xFF000000 |
     * accent.
     */
    static final int INK = 0xE9EEF5, MUTED = 0x9AAABE, GOLD = 0xE8C477, TEAL = 0x81C9CB;
    static final int BG = 0xE00A0D20, PANEL = 0xCE11162C, LINE = 0xFF47627D;

    private VsUi() {
    }

    static void text(GuiGraphics g, String text, int x, int y, int width, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Width is floored at 1, so a zero or negative width from a tiny window still gives the
        // trim a positive limit.
        g.m_280056_(font, font.m_92834_(text, Math.max(1, width)), x, y, color, false);
    }

    static void center(GuiGraphics g, String text, int x, int y, int width, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280137_(font, font.m_92834_(text, Math.max(1, width)), x, y, color);
    }

    static void panel(GuiGraphics g, int x, int y, int w, int h, int accent) {
        VsArcaneUi.panel(g, x, y, w, h, accent, .55f);
    }

    static class Control extends Button {
        int accent;

        Control(int x, int y, int w, int h, String label, int accent, OnPress press) {
            super(x, y, w, h, Component.m_237113_(label), press, f_252438_);
            this.accent = accent;
        }

        @Override
        public void m_7435_(SoundManager manager) {
            // Plays the mod's own ui_click effect in place of the default button sound.
            VsEffects.ui("ui_click");
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean active = f_93623_;
            boolean hot = m_198029_();
            // Inactive buttons draw in a fixed grey tone and never get the hover fill or
            // underline.
            int tone = active ? accent : 0x687383;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    active && hot ? 0xDA2C2947 : 0xCC10172A);
            VsArcaneUi.frame(g, m_252754_(), m_252907_(), f_93618_, f_93619_, tone, active ? (hot ? .9f : .48f) : .2f);
            if (active && hot) {
                g.m_280509_(m_252754_() + 6, m_252907_() + f_93619_ - 2, m_252754_() + f_93618_ - 6, m_252907_() + f_93619_ - 1,
                        0xB8000000 | accent);
            }
            // Offsetting by (height - 8) / 2 centres an 8 pixel text line; a height of 19 puts it
            // 5 pixels down.
            center(g, m_6035_().getString(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2,
                    f_93618_ - 10, tone);
        }
    }
}
