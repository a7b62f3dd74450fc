// A stand-in for the Minecraft type Button, not the real one.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public static final CreateNarration f_252438_ = new CreateNarration() { };
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void m_5691_() { onPress.m_93750_(this); }

    @Override public void m_5716_(double mouseX, double mouseY) { m_5691_(); }

    /** Enter, space or keypad enter presses a focused, active, visible button. */
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (!f_93623_ || !f_93624_ || key != 257 && key != 32 && key != 335) return false;
        m_7435_(net.minecraft.client.Minecraft.m_91087_().m_91106_());
        m_5691_();
        return true;
    }

    /** A grey box with the centred label (the mod draws its own). */
    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, !f_93623_ ? 0xFF303030 : m_198029_() ? 0xFF8080A0 : 0xFF606060);
        graphics.m_280637_(x, y, f_93618_, f_93619_, 0xFF000000);
        var font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        graphics.m_280137_(font, m_6035_().getString(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress { void m_93750_(Button button); }

    public interface CreateNarration { }
}
