// A stand-in for the Minecraft type InventoryMenu, not the real one.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu {
    private final Inventory inventory;
    private int broadcasts;

    public InventoryMenu(Inventory inventory) { this.inventory = inventory; }

    /** The in-JVM client reads the same inventory, so broadcasting only counts the sync. */
    public void m_38946_() { broadcasts++; }
    public int broadcasts() { return broadcasts; }
}
