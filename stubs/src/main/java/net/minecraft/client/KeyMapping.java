// A stand-in for the Minecraft type KeyMapping, not the real one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name; this.type = type; this.key = key; this.category = category;
        ALL.add(this);
    }

    /** A press of the key with this GLFW code, outside screens: each mapping bound to it counts a click. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) if (mapping.type == InputConstants.Type.KEYSYM && mapping.key == keyCode) mapping.clickCount++;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return type == InputConstants.Type.KEYSYM ? keyCode == key : type == InputConstants.Type.SCANCODE && scanCode == key;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Printable keys show their character (GLFW codes 32-96 are ASCII); others their key code. */
    public Component m_90863_() {
        return Component.m_237113_(type == InputConstants.Type.KEYSYM && key >= 32 && key <= 96 ? String.valueOf((char) key) : "key " + key);
    }

    @Override public String toString() { return name + " (" + category + ")"; }
}
