// A stand-in for the Minecraft type MutableComponent, not the real one.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Literal text, or a translation key. A key takes its text from assets/NS/lang/en_us.json on the classpath, for each
 * part NS of the key (ui.vsfights.x and key.categories.vsfights look in vsfights), then in minecraft; an unknown key stands for itself.
 * "%s" and "%n$s" in the text take the arguments, components by their text.
 */
public class MutableComponent implements Component {
    private static final java.util.Map<String, java.util.Map<String, String>> LANG = new java.util.concurrent.ConcurrentHashMap<>();
    private final String text, key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    /** Styles are not kept: text is printed and drawn plain. */
    public MutableComponent m_130938_(UnaryOperator<Style> change) { return this; }
    public MutableComponent m_130940_(ChatFormatting format) { return this; }

    @Override public MutableComponent m_6881_() { return new MutableComponent(text, key, args.clone()); }

    private static String translate(String key) {
        for (String part : (key + ".minecraft").split("\\."))
            if (part.matches("[a-z0-9_.-]+")) {
                String found = LANG.computeIfAbsent(part, MutableComponent::load).get(key);
                if (found != null) return found;
            }
        return key;
    }

    private static java.util.Map<String, String> load(String namespace) {
        java.util.Map<String, String> lang = new java.util.HashMap<>();
        try (var in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) for (var entry : new com.google.gson.JsonParser().parse(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                lang.put(entry.getKey(), entry.getValue().getAsString());
        } catch (java.io.IOException | RuntimeException unreadable) { }
        return lang;
    }

    @Override public String getString() {
        if (key == null) return text;
        String key = translate(this.key);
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
