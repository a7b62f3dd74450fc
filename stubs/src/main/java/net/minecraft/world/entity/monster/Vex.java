// A stand-in for the Minecraft type Vex, not the real one.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Vex extends Mob {
    private Mob owner;

    public Vex(EntityType<? extends Vex> type, Level level) { super(type, level); }

    public void setOwner(Mob owner) { this.owner = owner; }
    public Mob m_19749_() { return owner; }
}
