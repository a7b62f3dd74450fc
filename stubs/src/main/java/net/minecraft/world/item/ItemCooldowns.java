// A stand-in for the Minecraft type ItemCooldowns, not the real one.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> until = new HashMap<>();
    private int tick;

    public boolean m_41519_(Item item) { return until.getOrDefault(item, 0) > tick; }
    public void m_41524_(Item item, int ticks) { until.put(item, tick + ticks); }

    public void tick() {
        tick++;
        until.values().removeIf(end -> end <= tick);
    }
}
