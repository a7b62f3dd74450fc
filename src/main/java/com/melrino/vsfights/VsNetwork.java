/*
 * Sets up the mod's network channel with five messages. Clients send action requests, egg-order
 * batches and fighter tuning; the server sends paged state snapshots and summon reveals. register
 * must run first, because request, requestBatch, requestTuning, sendState and sendSummon all use
 * channel. Server handlers check field ranges and a per-player rate limit in allowRequest before
 * passing work to VSFights.BATTLES. sendState splits the roster into 200-row pages and skips it
 * while the per-player roster token is unchanged. Per-player state sits in WeakHashMaps keyed by
 * ServerPlayer, so entries do not keep player objects alive.
 */
package com.melrino.vsfights;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class VsNetwork {
    /**
     * Both accepted-version checks compare with equals, so a client and server must carry exactly
     * this string to share the channel.
     */
    private static final String PROTOCOL = "5";
    private static SimpleChannel channel;
    /**
     * Counts up once per sendState that passes the connection check and is shared by all players.
     * Every page of one snapshot carries the same value alongside its index and total.
     */
    private static long sequence;
    /**
     * The last roster token sent to each player. Action 0 removes the entry, forcing the next
     * sendState to resend the full roster.
     */
    private static final Map<ServerPlayer, String> rosterTokens = new WeakHashMap<>();
    private static final Map<ServerPlayer, RequestWindow> windows = new WeakHashMap<>();

    private VsNetwork() {}

    public static void register() {
        channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("vsfights", "main"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

        // Message ids 0 to 4 identify the packet types on the wire. In each message, the decoder
        // must read fields in exactly the order the encoder writes them.
        channel.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buffer) -> {
                    buffer.m_130130_(packet.action);
                    buffer.m_130130_(packet.value);
                    buffer.m_130130_(packet.extra);
                }).decoder(buffer -> new Request(buffer.m_130242_(), buffer.m_130242_(),
                        buffer.m_130242_()))
                .consumerMainThread((packet, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // Accepts actions 0 to 23 except 22, value of at least -1 and extra from 0 to
                    // 1,000,000. allowRequest comes last, so malformed packets are dropped without
                    // using the player's rate budget. Rejected packets are still marked handled
                    // and nothing is sent back.
                    if (player != null && packet.action >= 0 && packet.action <= 23
                            && packet.action != 22
                            && packet.value >= -1 && packet.extra >= 0 && packet.extra <= 1_000_000
                            && allowRequest(player, packet.action)) {
                        if (packet.action == 0) rosterTokens.remove(player);
                        VSFights.BATTLES.handle(player, packet.action, packet.value, packet.extra);
                    }
                    context.get().setPacketHandled(true);
                }).add();

        channel.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((packet, buffer) -> {
                    buffer.writeLong(packet.sequence);
                    buffer.m_130130_(packet.index);
                    buffer.m_130130_(packet.total);
                    buffer.m_130079_(packet.header);
                    buffer.m_130079_(packet.body);
                }).decoder(buffer -> new State(buffer.readLong(), buffer.m_130242_(),
                        buffer.m_130242_(), buffer.m_130260_(), buffer.m_130260_()))
                .consumerMainThread((packet, context) -> {
                    // A missing header or body drops the packet; otherwise assembly runs only on
                    // the client side.
                    if (packet.header != null && packet.body != null) DistExecutor.unsafeRunWhenOn(
                            Dist.CLIENT, () -> () -> VsStateAssembler.accept(packet.sequence,
                                    packet.index, packet.total, packet.header, packet.body));
                    context.get().setPacketHandled(true);
                }).add();

        channel.messageBuilder(Reveal.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((packet, buffer) -> {
                    buffer.m_130085_(packet.dimension);
                    buffer.writeDouble(packet.at.f_82479_); buffer.writeDouble(packet.at.f_82480_);
                    buffer.writeDouble(packet.at.f_82481_);
                    buffer.m_130068_(packet.rarity);
                    buffer.m_130130_(packet.style);
                    buffer.m_130130_(packet.duration);
                }).decoder(buffer -> new Reveal(buffer.m_130281_(),
                        new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                        buffer.m_130066_(Rarity.class), buffer.m_130242_(), buffer.m_130242_()))
                .consumerMainThread((packet, context) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> acceptReveal(packet));
                    context.get().setPacketHandled(true);
                }).add();

        channel.messageBuilder(Batch.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(VsNetwork::writeBatch).decoder(VsNetwork::readBatch)
                .consumerMainThread((packet, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // Batches are rate-counted as action 24, outside the request range, so they
                    // share the 32-per-window budget but never trigger the snapshot spacing rule
                    // that applies to action 0.
                    if (player != null && allowRequest(player, 24))
                        VSFights.BATTLES.addBatch(player, packet.round, packet.orders);
                    context.get().setPacketHandled(true);
                }).add();

        channel.messageBuilder(Tune.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buffer) -> {
                    buffer.m_130077_(packet.round); buffer.m_130130_(packet.id);
                    buffer.m_130077_(packet.fighter); writeTuning(buffer, packet.tuning);
                }).decoder(buffer -> new Tune(buffer.m_130259_(), buffer.m_130242_(),
                        buffer.m_130259_(), readTuning(buffer)))
                .consumerMainThread((packet, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // Tuning is counted as action 25 in the same per-player window as requests and
                    // batches.
                    if (player != null && allowRequest(player, 25))
                        VSFights.BATTLES.tuneFighter(player, packet.round, packet.id,
                                packet.fighter, packet.tuning);
                    context.get().setPacketHandled(true);
                }).add();
    }

    private static void writeBatch(Batch packet, FriendlyByteBuf buffer) {
        // The order count goes first. readBatch rejects a count below 1 or above
        // EggOrder.MAX_SLOTS, so an empty list written here fails on decode.
        buffer.m_130077_(packet.round); buffer.m_130130_(packet.orders.size());
        for (EggOrder order : packet.orders) {
            buffer.m_130130_(order.slot()); buffer.writeInt(order.fingerprint());
            buffer.m_130130_(order.count()); buffer.m_130130_(order.side());
            buffer.m_130130_(order.rarity()); buffer.m_130130_(order.style());
            writeTuning(buffer, order.tuning());
        }
    }

    private static Batch readBatch(FriendlyByteBuf buffer) {
        UUID round = buffer.m_130259_(); int count = buffer.m_130242_();
        // The count is checked before the list is allocated, so an oversized value never sizes the
        // ArrayList.
        if (count < 1 || count > EggOrder.MAX_SLOTS) throw new IllegalArgumentException("Invalid VS batch size");
        List<EggOrder> orders = new ArrayList<>(count);
        // Java evaluates constructor arguments left to right, so these reads follow the field
        // order written by writeBatch.
        for (int i = 0; i < count; i++) orders.add(new EggOrder(buffer.m_130242_(), buffer.readInt(),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                readTuning(buffer)));
        return new Batch(round, orders);
    }

    private static void writeTuning(FriendlyByteBuf buffer, FighterTuning tuning) {
        buffer.m_130130_(tuning.maxHealth()); buffer.m_130130_(tuning.power());
        buffer.m_130130_(tuning.scale());
    }

    private static FighterTuning readTuning(FriendlyByteBuf buffer) {
        return new FighterTuning(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    /**
     * Runs on the client only. The reveal is shown only when the client's current level matches
     * the packet's dimension, all coordinates are finite, style indexes SummonStyle and duration
     * is 1 to 200.
     */
    private static void acceptReveal(Reveal packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null && level.m_46472_().m_135782_().equals(packet.dimension)
                && Double.isFinite(packet.at.f_82479_) && Double.isFinite(packet.at.f_82480_)
                && Double.isFinite(packet.at.f_82481_) && packet.style >= 0
                && packet.style < SummonStyle.values().length && packet.duration >= 1
                && packet.duration <= 200)
            VsClient.summon(packet.at, packet.rarity, packet.style, packet.duration);
    }

    /**
     * Throws if called before register has set channel.
     */
    public static void request(int action, int value, int extra) {
        channel.sendToServer(new Request(action, value, extra));
    }

    static void requestBatch(UUID round, List<EggOrder> orders) {
        // List.copyOf makes an unmodifiable copy and rejects null elements, so later changes to
        // the caller's list do not reach the packet.
        channel.sendToServer(new Batch(round, List.copyOf(orders)));
    }

    static void requestTuning(UUID round, int id, UUID fighter, FighterTuning tuning) {
        channel.sendToServer(new Tune(round, id, fighter, tuning));
    }

    /**
     * Uses a fixed 20-tick window allowing 32 accepted messages, and resets if the tick counter
     * falls below the window start. Action 0 also needs 4 ticks since the last accepted one: a
     * snapshot at tick 50 blocks ticks 51 to 53 and allows 54. Denied calls use no budget, and
     * lastSnapshot starts at -100 so the first snapshot passes.
     */
    private static boolean allowRequest(ServerPlayer player, int action) {
        RequestWindow window = windows.computeIfAbsent(player, ignored -> new RequestWindow());
        int tick = player.f_19797_;
        if (tick < window.start || tick - window.start >= 20) { window.start = tick; window.count = 0; }
        if (window.count >= 32) return false;
        if (action == 0 && tick >= window.lastSnapshot && tick - window.lastSnapshot < 4) return false;
        window.count++;
        if (action == 0) window.lastSnapshot = tick;
        return true;
    }

    /** Sends the state as a header plus roster pages; the roster is resent only when its token changes. */
    public static void sendState(ServerPlayer player, CompoundTag data) {
        // If there is no connection, no channel, or m_129536_() is false, nothing is sent,
        // sequence is not advanced and the roster token is left as it was.
        if (player.f_8906_ == null || player.f_8906_.f_9742_.channel() == null
                || !player.f_8906_.f_9742_.m_129536_()) return;

        CompoundTag header = new CompoundTag();
        // The header carries every top-level key except roster, so the roster travels only in page
        // bodies.
        for (String key : data.m_128431_()) if (!key.equals("roster"))
            header.m_128365_(key, data.m_128423_(key).m_6426_());
        // The roster is skipped only while both matchId and rosterRevision are unchanged from the
        // last full send to this player.
        String token = data.m_128461_("matchId") + ":" + data.m_128454_("rosterRevision");
        long snapshot = ++sequence;
        // An unchanged token sends one packet with index 0, total 0 and an empty body, which
        // carries the header alone.
        if (token.equals(rosterTokens.get(player))) {
            channel.send(PacketDistributor.PLAYER.with(() -> player),
                    new State(snapshot, 0, 0, header, new CompoundTag()));
            return;
        }

        ListTag roster = data.m_128437_("roster", 10);
        // Pages are ceil(size / 200), at least 1. A roster of 450 rows gives 3 pages of 200, 200
        // and 50, and an empty roster still sends one page with no rows.
        int total = Math.max(1, (roster.size() + 199) / 200);
        for (int page = 0; page < total; page++) {
            ListTag rows = new ListTag();
            for (int i = page * 200; i < Math.min(roster.size(), (page + 1) * 200); i++) rows.add(roster.get(i).m_6426_());
            CompoundTag body = new CompoundTag(); body.m_128365_("rows", rows);
            channel.send(PacketDistributor.PLAYER.with(() -> player),
                    new State(snapshot, page, total, page == 0 ? header : new CompoundTag(), body));
        }
        // The token is recorded only after every page has been handed to the channel.
        rosterTokens.put(player, token);
    }

    /** Reveal only to players within 96 blocks of the summon point. */
    public static void sendSummon(ServerLevel level, Vec3 at, Rarity rarity) {
        // Short form that uses style 0 and the rarity's own revealTicks as the duration.
        sendSummon(level, at, rarity, 0, rarity.revealTicks);
    }

    public static void sendSummon(ServerLevel level, Vec3 at, Rarity rarity, int style, int duration) {
        // The value from m_20238_ is compared with 9216, the square of 96, so no square root is
        // taken.
        for (ServerPlayer player : level.m_6907_()) if (player.m_20238_(at) <= 96.0D * 96.0D)
            channel.send(PacketDistributor.PLAYER.with(() -> player),
                    new Reveal(level.m_46472_().m_135782_(), at, rarity, style, duration));
    }

    private record Request(int action, int value, int extra) {}
    private record Batch(UUID round, List<EggOrder> orders) {}
    private record Tune(UUID round, int id, UUID fighter, FighterTuning tuning) {}
    private record State(long sequence, int index, int total, CompoundTag header, CompoundTag body) {}
    private record Reveal(ResourceLocation dimension, Vec3 at, Rarity rarity, int style, int duration) {}
    /**
     * Tracks one player's window start tick, the count accepted in that window, and the tick of
     * the last accepted action 0.
     */
    private static final class RequestWindow { int start, count; int lastSnapshot = -100; }
}
