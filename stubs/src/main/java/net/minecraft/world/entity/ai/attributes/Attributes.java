// A stand-in for the Minecraft type Attributes, not the real one.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute(20.0, 1.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute(2.0, 0.0, 2048.0);
}
