// A stand-in for the Minecraft type ConfirmScreen, not the real one.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A question with Yes and No; the answer (Escape is No) goes to the callback. */
public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 105, f_96544_ / 2, 100, 20, Component.m_237115_("gui.yes"), b -> callback.accept(true), Button.f_252438_) { });
        m_142416_(new Button(f_96543_ / 2 + 5, f_96544_ / 2, 100, 20, Component.m_237115_("gui.no"), b -> callback.accept(false), Button.f_252438_) { });
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, m_96636_().getString(), f_96543_ / 2, f_96544_ / 2 - 40, 0xFFFFFF);
        // Draws the message as one unwrapped line; Minecraft's ConfirmScreen wraps a long message
        // over several lines.
        graphics.m_280137_(f_96547_, message.getString(), f_96543_ / 2, f_96544_ / 2 - 25, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == 256) { callback.accept(false); return true; }
        return super.m_7933_(key, scan, modifiers);
    }
}
