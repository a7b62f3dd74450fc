// A stand-in for the Minecraft type Items, not the real one.
package net.minecraft.world.item;

public class Items {
    /** The thrown egg's look. */
    public static final Item f_42608_ = new Item(new Item.Properties().m_41487_(16));
}
