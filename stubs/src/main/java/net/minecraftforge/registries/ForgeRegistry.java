// A stand-in for the Forge type ForgeRegistry, not the real one.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** Forge's face of a game registry: entries registered here are the game registry's entries. */
public class ForgeRegistry<T> {
    private final Registry<T> registry;
    ForgeRegistry(Registry<T> registry) { this.registry = registry; }
    public void register(ResourceLocation id, T value) { registry.register(id, value); }
}
