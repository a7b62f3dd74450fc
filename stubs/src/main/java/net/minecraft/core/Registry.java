// A stand-in for the Minecraft type Registry, not the real one.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** A real map of values keyed by id, both ways; the loader fills it through register. */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The id of a registered value, or null. */
    @Nullable
    public ResourceLocation m_7981_(T value) { return ids.get(value); }

    public Optional<T> m_6612_(@Nullable ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
}
