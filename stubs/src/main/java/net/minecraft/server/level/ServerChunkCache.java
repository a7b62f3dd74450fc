// A stand-in for the Minecraft type ServerChunkCache, not the real one.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

/** Records chunk tickets; chunks here are always loaded. */
public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, boolean forceTicks) {}

    private final Map<Ticket, Integer> tickets = new HashMap<>();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.merge(new Ticket(type, pos, distance, value, forceTicks), 1, Integer::sum);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.computeIfPresent(new Ticket(type, pos, distance, value, forceTicks), (k, n) -> n > 1 ? n - 1 : null);
    }

    public Map<Ticket, Integer> tickets() { return tickets; }
}
