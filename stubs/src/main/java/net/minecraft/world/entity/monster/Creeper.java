// A stand-in for the Minecraft type Creeper, not the real one.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends net.minecraft.world.entity.Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
}
