// A stand-in for the Minecraft type GuiEventListener, not the real one.
package net.minecraft.client.gui.components.events;

/** Input a screen passes to its children. Key and modifier codes are GLFW's. */
public interface GuiEventListener {
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    default boolean m_7933_(int key, int scan, int modifiers) { return false; }
    default boolean m_5534_(char character, int modifiers) { return false; }
    void m_93692_(boolean focused);
}
