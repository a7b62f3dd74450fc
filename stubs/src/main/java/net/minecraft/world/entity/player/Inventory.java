// A stand-in for the Minecraft type Inventory, not the real one.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand. */
public class Inventory {
    public static final int OFFHAND = 40;
    private final ItemStack[] slots = new ItemStack[41];
    public int f_35977_;

    public Inventory() { java.util.Arrays.fill(slots, ItemStack.f_41583_); }

    public int m_6643_() { return slots.length; }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_; }
    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }
    /** The in-JVM client reads the same slots, so a change needs no sync. */
    public void m_6596_() { }

    /** Merges into matching stacks, then fills empty main slots (selected slot first); true when all fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack held = slots[i];
            if (!held.m_41619_() && ItemStack.m_150942_(held, stack)) {
                int moved = Math.min(stack.m_41613_(), held.maxStackSize() - held.m_41613_());
                if (moved > 0) { held.setCount(held.m_41613_() + moved); stack.m_41774_(moved); }
            }
        }
        for (int k = -1; k < 36 && !stack.m_41619_(); k++) {
            int i = k < 0 ? f_35977_ : k;
            if (slots[i].m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.maxStackSize());
                slots[i] = stack.m_255036_(moved);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }
}
