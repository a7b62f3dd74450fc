// A stand-in for the Forge type SimpleChannel, not the real one.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Messages are encoded to bytes (id first), and the other side decodes and consumes them on its next tick. */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** From the client: the server runs it as the client's player. */
    public <M> void sendToServer(M message) {
        FriendlyByteBuf bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        // Nothing crosses a network: the message runs on the server thread in the same JVM, as the
        // server player whose name matches the client player's, and is dropped when none matches,
        // whereas Forge sends a packet to the connected server.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        String client = Minecraft.m_91087_().f_91074_.name();
        ServerPlayer sender = server.m_6846_().m_11314_().stream().filter(p -> p.name().equals(client)).findFirst().orElse(null);
        if (sender != null) server.execute(() -> deliver(bytes, sender));
    }

    /** From the server: reaches the client when the target is the client's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.m_91087_();
        // Only a target whose name matches the local client player receives the message and others
        // are skipped, whereas Forge sends it over each target player's connection.
        for (ServerPlayer player : target.players()) {
            if (client == null || client.f_91074_ == null || !client.f_91074_.name().equals(player.name())) continue;
            FriendlyByteBuf bytes = encode(message, NetworkDirection.PLAY_TO_CLIENT);
            client.execute(() -> deliver(bytes, null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null || m.direction != direction) throw new IllegalArgumentException("No " + direction + " message " + message.getClass() + " on " + name);
        FriendlyByteBuf bytes = new FriendlyByteBuf(Unpooled.buffer());
        bytes.m_130130_(m.id);
        m.encoder.accept(message, bytes);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(FriendlyByteBuf bytes, ServerPlayer sender) {
        Message<M> m = (Message<M>) byId.get(bytes.m_130242_());
        M message = m.decoder.apply(bytes);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.consumer.accept(message, () -> context);
    }

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel; this.type = type; this.id = id; this.direction = direction;
        }
        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        /** The consumer runs on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }
        public void add() {
            Message<M> message = new Message<>(id, direction, encoder, decoder, consumer);
            if (channel.byId.putIfAbsent(id, message) != null) throw new IllegalStateException("Duplicate message id " + id + " on " + channel.name);
            channel.byType.put(type, message);
        }
    }
}
