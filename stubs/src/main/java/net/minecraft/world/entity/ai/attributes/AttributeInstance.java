// A stand-in for the Minecraft type AttributeInstance, not the real one.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public Attribute m_22099_() { return attribute; }
    public void setBase(double value) { base = value; }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public void m_22120_(UUID id) { modifiers.remove(id); }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier " + modifier.id() + " is on already");
    }

    /**
     * The value is recomputed on each read, whereas Minecraft caches it until a modifier changes.
     */
    public double m_22135_() { return m_22137_(); }

    /** Base plus every ADDITION modifier, kept inside the attribute's range. */
    private double m_22137_() {
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) value += modifier.m_22218_();
        return attribute.sanitize(value);
    }
}
