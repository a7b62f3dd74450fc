// A stand-in for the Forge type ITeleporter, not the real one.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

/** Decides where changeDimension lands an entity and how it is placed there. */
public interface ITeleporter {
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destination, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destination);
    }

    /** reposition.apply(spawnPortal) moves the entity to the PortalInfo position and returns it. */
    default Entity placeEntity(Entity entity, ServerLevel current, ServerLevel destination, float yaw, Function<Boolean, Entity> reposition) {
        return reposition.apply(true);
    }
}
