// A stand-in for the Minecraft type Abilities, not the real one.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: items are not used up. */
    public boolean f_35937_;
}
