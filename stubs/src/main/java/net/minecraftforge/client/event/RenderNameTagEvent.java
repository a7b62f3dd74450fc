// A stand-in for the Forge type RenderNameTagEvent, not the real one.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;

/** Result DENY hides the entity's name tag, ALLOW forces it, DEFAULT follows the game. */
public class RenderNameTagEvent extends net.minecraftforge.event.entity.EntityEvent {
    public RenderNameTagEvent(Entity entity) { super(entity); }
}
