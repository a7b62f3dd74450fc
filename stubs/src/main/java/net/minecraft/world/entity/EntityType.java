// A stand-in for the Minecraft type EntityType, not the real one.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    EntityType(EntityFactory<T> factory, EntityDimensions dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    public EntityDimensions dimensions() { return dimensions; }

    public String descriptionId() {
        return "entity." + String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this)).replace(':', '.');
    }

    public T create(Level level) { return factory.create(this, level); }

    /** Creates the entity at the block's centre and adds it to the level. */
    public T m_20592_(ServerLevel level, ItemStack stack, Player player, BlockPos at, MobSpawnType reason,
                      boolean alignToSurface, boolean offset) {
        T entity = create(level);
        if (entity == null) return null;
        // The stack, player, reason and both flags are ignored, whereas Minecraft uses them for
        // item data, surface alignment and the spawn offset.
        entity.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        return level.m_7967_(entity) ? entity : null;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is dropped here, whereas Minecraft stores it on the built type.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) { dimensions = new EntityDimensions(width, height); return this; }
        /** Tracking range and update interval only matter to a networked client. */
        public Builder<T> m_20702_(int chunks) { return this; }
        public Builder<T> m_20717_(int ticks) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, dimensions); }
    }
}
