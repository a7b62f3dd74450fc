// A stand-in for the Minecraft type MutableComponent, not the real one.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Literal text, or a translation key. No language is loaded, so a key stands for its own text (as
 * untranslated keys do); "%s" and "%n$s" in it take the arguments, components by their text.
 */
public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    public MutableComponent m_130940_(ChatFormatting format) { style = style.m_178520_(format.color); return this; }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.style = style;
        return copy;
    }

    @Override public String getString() {
        if (key == null) return text;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            int end = c == '%' ? key.indexOf('s', i) : -1;
            if (end > i && key.substring(i + 1, end).matches("(\\d+\\$)?")) {
                int index = end == i + 1 ? next++ : Integer.parseInt(key.substring(i + 1, end - 1)) - 1;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                out.append(arg instanceof Component c2 ? c2.getString() : String.valueOf(arg));
                i = end;
            } else if (c == '%' && i + 1 < key.length() && key.charAt(i + 1) == '%') { out.append('%'); i++; }
            else out.append(c);
        }
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
