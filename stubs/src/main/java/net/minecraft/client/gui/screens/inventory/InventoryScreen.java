// A stand-in for the Minecraft type InventoryScreen, not the real one.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /**
     * Draws the entity standing on (x, y), scale pixels per block. No models here: its bounding box as a
     * filled rectangle, with a head mark shifted toward the mouse offset (lookX, lookY).
     */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {
        int w = Math.max(1, (int) (entity.m_20205_() * scale)), h = Math.max(1, (int) (entity.m_20206_() * scale));
        int rgb = entity.m_6095_().toString().hashCode() & 0xFFFFFF | 0x404040;
        graphics.m_280509_(x - w / 2, y - h, x + w - w / 2, y, 0xFF000000 | rgb);
        int eye = Math.max(1, w / 4), ex = x - (int) Math.max(-w / 3f, Math.min(w / 3f, lookX / 4)), ey = y - h + h / 8 - (int) Math.max(-h / 16f, Math.min(h / 16f, lookY / 4));
        graphics.m_280509_(ex - eye / 2, ey, ex - eye / 2 + eye, ey + eye, 0xFF101010);
    }
}
