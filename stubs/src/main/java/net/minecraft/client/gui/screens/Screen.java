// A stand-in for the Minecraft type Screen, not the real one.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A screen holds widgets; clicks go to the widget under the mouse (which takes focus), keys and typing to the focused one. */
public abstract class Screen implements GuiEventListener {
    public Minecraft f_96541_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final Component title;
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public Component m_96636_() { return title; }
    public boolean m_7043_() { return true; }
    protected void m_7856_() { }
    public void m_86600_() { }

    /** Sizes the screen to the GUI and builds its widgets. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft; f_96547_ = minecraft.f_91062_; f_96543_ = width; f_96544_ = height;
        m_232761_();
    }

    protected void m_232761_() {
        children.clear();
        focused = null;
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) { children.add(widget); return widget; }
    public List<? extends GuiEventListener> m_6702_() { return children; }
    public GuiEventListener m_7222_() { return focused; }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    public void m_93692_(boolean focused) { }

    public void m_7379_() { f_96541_.m_91152_(null); }

    /** Darkens what lies behind the screen. */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0000000); }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(children)) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : List.copyOf(children)) widget.renderTooltip(graphics, mouseX, mouseY);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children))
            if (widget.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(widget)) m_7522_(widget);
                return true;
            }
        return false;
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : List.copyOf(children))
            if (widget.m_5953_(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) return true;
        return false;
    }

    /** Escape closes; other keys go to the focused widget first; Tab (Shift+Tab back) moves focus among active, visible widgets. */
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape closes here even when a subclass makes m_7043_ return false; Minecraft's Screen
        // closes on Escape only when that method returns true.
        if (key == 256) { m_7379_(); return true; }
        if (focused != null && focused.m_7933_(key, scan, modifiers)) return true;
        if (key != 258) return false;
        List<AbstractWidget> usable = children.stream().filter(w -> w.f_93623_ && w.f_93624_).toList();
        if (usable.isEmpty()) return false;
        int at = usable.indexOf(focused);
        boolean back = (modifiers & 1) != 0;
        m_7522_(usable.get(Math.floorMod(at < 0 ? (back ? -1 : 0) : at + (back ? -1 : 1), usable.size())));
        return true;
    }

    @Override public boolean m_5534_(char character, int modifiers) { return focused != null && focused.m_5534_(character, modifiers); }
}
