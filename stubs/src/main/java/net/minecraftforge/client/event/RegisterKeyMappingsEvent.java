// A stand-in for the Forge type RegisterKeyMappingsEvent, not the real one.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;

/** Fired on the mod bus; registered mappings join the host's list. */
public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<KeyMapping> mappings;
    public RegisterKeyMappingsEvent(List<KeyMapping> mappings) { this.mappings = mappings; }
    public void register(KeyMapping mapping) { mappings.add(mapping); }
}
