// A stand-in for the Minecraft type DamageSource, not the real one.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causing, direct;

    /** The type name is not kept: nothing here tells types apart. */
    public DamageSource(String type, Entity causing, Entity direct) {
        this.causing = causing;
        this.direct = direct;
    }

    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
}
