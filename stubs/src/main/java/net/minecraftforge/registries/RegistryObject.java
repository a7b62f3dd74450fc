// A stand-in for the Forge type RegistryObject, not the real one.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    final ResourceLocation id;
    T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /** The registered value; fails before the registration event has run. */
    public T get() { return Objects.requireNonNull(value, () -> id + " is not registered yet"); }
}
