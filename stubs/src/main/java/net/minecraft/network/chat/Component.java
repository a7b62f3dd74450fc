// A stand-in for the Minecraft type Component, not the real one.
package net.minecraft.network.chat;

/** Chat text: literal text or a translation key with arguments, plus a style. */
public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** The plain text. */
    String getString();

    MutableComponent m_6881_();
}
