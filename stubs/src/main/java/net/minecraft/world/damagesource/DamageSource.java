// A stand-in for the Minecraft type DamageSource, not the real one.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity causing, direct;

    public DamageSource(String type, Entity causing, Entity direct) {
        this.type = type;
        this.causing = causing;
        this.direct = direct;
    }

    public String type() { return type; }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
}
