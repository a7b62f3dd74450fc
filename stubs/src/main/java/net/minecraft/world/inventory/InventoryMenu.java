// A stand-in for the Minecraft type InventoryMenu, not the real one.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** The in-JVM client reads the same inventory, so there is nothing to send. */
    public void m_38946_() { }
}
