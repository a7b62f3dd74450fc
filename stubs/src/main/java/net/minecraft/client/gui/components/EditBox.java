// A stand-in for the Minecraft type EditBox, not the real one.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing inserts at the cursor; the filter vets every new value; the responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) { value = value.substring(0, maxLength); changed(); }
    }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** Ignored when the filter refuses it; cut to the maximum length; the cursor goes to the end. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    private void changed() {
        cursor = Math.min(cursor, value.length());
        if (responder != null) responder.accept(value);
    }

    private void edit(String text, int newCursor) {
        if (text.length() > maxLength || !filter.test(text)) return;
        value = text;
        cursor = newCursor;
        changed();
    }

    private boolean typing() { return f_93624_ && f_93623_ && m_93696_(); }

    @Override public boolean m_5534_(char character, int modifiers) {
        // A '§' passes here; Minecraft's box refuses it too, as the formatting-code sign.
        if (!typing() || character < 32 || character == 127) return false;
        edit(value.substring(0, cursor) + character + value.substring(cursor), cursor + 1);
        return true;
    }

    /** Backspace, Delete, arrows, Home and End. */
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (!typing()) return false;
        // Modifiers are ignored: Shift does not select, and Ctrl does not jump words or select
        // all, copy, cut or paste, all of which Minecraft's box handles.
        switch (key) {
            case 259 -> { if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case 261 -> { if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** A click inside takes focus (the screen focuses the clicked child). */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return m_5953_(mouseX, mouseY); }

    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x + 1, y + 1, x + f_93618_ - 1, y + f_93619_ - 1, 0xFF000000);
        // Always shows the value from its start, cut to fit the width; Minecraft's box scrolls its
        // view so the cursor stays visible.
        String shown = font.m_92834_(value, f_93618_ - 8);
        int ty = y + (f_93619_ - 8) / 2;
        graphics.m_280056_(font, shown, x + 4, ty, f_93623_ ? 0xE0E0E0 : 0x707070, true);
        if (m_93696_() && cursor <= shown.length())
            graphics.m_280509_(x + 4 + font.m_92895_(value.substring(0, cursor)), ty - 1, x + 5 + font.m_92895_(value.substring(0, cursor)), ty + 9, 0xFFD0D0D0);
    }
}
