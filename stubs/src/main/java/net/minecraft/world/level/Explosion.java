// A stand-in for the Minecraft type Explosion, not the real one.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity source;

    public Explosion(Entity source) { this.source = source; }

    public Entity m_253049_() { return source; }
}
