// A stand-in for the Minecraft type KeyMapping, not the real one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.ModLoader;

/** A binding to a keyboard key (the only input type here); its name and category are not kept, as there is no controls screen. */
public class KeyMapping {
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /** A press of the key with this GLFW code, outside screens: each registered mapping bound to it counts a click. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ModLoader.KEY_MAPPINGS) if (mapping.key == keyCode) mapping.clickCount++;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Printable keys show their character (GLFW codes 32-96 are ASCII); others their key code. */
    public Component m_90863_() {
        return Component.m_237113_(key >= 32 && key <= 96 ? String.valueOf((char) key) : "key " + key);
    }
}
