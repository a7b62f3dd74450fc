// A stand-in for the Minecraft type SpawnEggItem, not the real one.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new HashMap<>();
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_TYPE.get(type); }

    /** The egg's entity type (a stack tag does not change it here). */
    public EntityType<?> m_43228_(CompoundTag tag) { return type; }
}
