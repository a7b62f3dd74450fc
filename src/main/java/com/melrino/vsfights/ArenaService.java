/*
 * Builds and guards a square stadium in a fixed dimension. prepare validates the request, attaches
 * this instance to ArenaProtection, records the area to clear and creates a Build job. serverTick
 * then drives tickBuild, which walks every position of the job a slice per tick, ticketing and
 * binding chunks as it reaches them and writing only blocks that differ from stadiumBlock. When
 * the cursor finishes, the job is cleared, ready is set and the callback runs. From then on
 * tickIntegrity sweeps protected positions and rewrites drifted ones, while the event handlers
 * refuse changes through protectedBlock and contains.
 */
package com.melrino.vsfights;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Manages the server-side VS arena dimension.
 *
 * Construction advances from a cursor in bounded slices each server tick,
 * and once ready, a bounded integrity scan repairs protected blocks.
 */
public final class ArenaService {
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(
        Registries.f_256858_, new ResourceLocation("vsfights", "arena")
    );
    public static final int FLOOR = 64;
    public static final int CEILING = 112;

    /** Block positions examined per tick while building. */
    private static final int OPERATIONS_PER_TICK = 6_000;
    /** Block positions checked per tick by the integrity scan. */
    private static final int INTEGRITY_CHECKS_PER_TICK = 2_048;
    private static final String DATA = "vsfights_arena";
    /**
     * Tickets compare by UUID, and ticketOwner is random per instance, so each service adds and
     * removes only its own tickets.
     */
    private static final TicketType<UUID> ARENA_TICKET =
        TicketType.m_9462_("vsfights_arena", UUID::compareTo);

    private final UUID ticketOwner = UUID.randomUUID();
    /**
     * Chunks this instance has ticketed; unforceAll and the end-of-build pruning remove tickets
     * for exactly these.
     */
    private final Set<ChunkPos> forced = new HashSet<>();
    private MinecraftServer server;
    private ServerLevel arena;
    private ArenaSize selected = ArenaSize.SMALL;
    private boolean destructive;
    private boolean ready;
    /**
     * Empty unless the last build was cancelled or threw; prepare resets it.
     */
    private String failure = "";
    private Build build;
    /**
     * Position of the integrity sweep in its flattened index range; it wraps back to 0 at the end.
     */
    private int integrityCursor;

    public ServerLevel level(MinecraftServer owner) {
        return owner.m_129880_(KEY);
    }

    public boolean isArena(Level world) {
        return world != null && world.m_46472_().equals(KEY);
    }

    public boolean building() {
        return build != null;
    }

    public boolean ready() {
        return ready && !building();
    }

    public ArenaSize size() {
        return selected;
    }

    public boolean destructible() {
        return destructive;
    }

    public String failure() {
        return failure;
    }

    public int progress() {
        if (build == null) return ready ? 100 : 0;
        // Multiplying in long keeps cursor * 100 from overflowing int.
        int measured = (int) ((long) build.cursor * 100L / build.total);
        // Never imply 100 % until the construction callback has run.
        return Math.max(build.cursor > 0 ? 1 : 0, measured);
    }

    public BlockPos spawn() {
        return new BlockPos(0, FLOOR + 1, 0);
    }

    public void cancelBuild() {
        if (build == null) return;
        build = null;
        ready = false;
        failure = "Cancelled by the host";
        unforceAll();
    }

    /**
     * The box is half-open. With a half of 20, x = 19.9 passes and x = 20.0 fails, and y runs from
     * one block below FLOOR up to but not including CEILING. NaN or infinite coordinates fail.
     */
    public boolean contains(Vec3 feet) {
        return feet != null
            && Double.isFinite(feet.f_82479_) && Double.isFinite(feet.f_82480_)
            && Double.isFinite(feet.f_82481_)
            && feet.f_82479_ >= -selected.half && feet.f_82479_ < selected.half
            && feet.f_82481_ >= -selected.half && feet.f_82481_ < selected.half
            && feet.f_82480_ >= FLOOR - 1.0 && feet.f_82480_ < CEILING;
    }

    /**
     * Keeps the feet 0.8 inside each horizontal bound and between FLOOR + 1 and CEILING - 3;
     * unlike contains, it does not check for null.
     */
    public Vec3 clamp(Vec3 feet) {
        return new Vec3(
            Mth.m_14008_(feet.f_82479_, -selected.half + 0.8, selected.half - 0.8),
            Mth.m_14008_(feet.f_82480_, FLOOR + 1.0, CEILING - 3.0),
            Mth.m_14008_(feet.f_82481_, -selected.half + 0.8, selected.half - 0.8)
        );
    }

    /**
     * Everything is protected while building or when the arena is not destructive. Otherwise only
     * x and z in [-half, half) with y from 63 to 111 are open. With a half of 20, (19, 70, 0) may
     * change, but (20, 70, 0) and anything at y = 62 may not.
     */
    public boolean protectedBlock(BlockPos at) {
        return building() || !destructive
            || at.m_123342_() <= FLOOR - 2 || at.m_123342_() >= CEILING
            || at.m_123341_() < -selected.half || at.m_123341_() >= selected.half
            || at.m_123343_() < -selected.half || at.m_123343_() >= selected.half;
    }

    /** Starts a bounded build; the callback runs once construction completes. */
    public void prepare(MinecraftServer owner, ArenaSize requested, boolean destructible,
                        Consumer<ServerLevel> onReady) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(requested);
        Objects.requireNonNull(onReady);
        // Only one build runs at a time; a new one needs cancelBuild first, or a build that has
        // finished or failed.
        if (building()) throw new IllegalStateException("The VS arena is already being prepared");
        // A different server means the old session's tickets, bindings and level belong elsewhere,
        // so they are dropped first.
        if (server != null && server != owner) resetSession();

        ServerLevel target = level(owner);
        if (target == null) throw new IllegalStateException("The vsfights:arena dimension is missing");

        server = owner;
        arena = target;
        ready = false;
        failure = "";
        selected = requested;
        destructive = destructible;
        integrityCursor = 0;
        // attach also drops this instance's old section bindings, and unforceAll releases the
        // previous tickets before the new build adds its own.
        ArenaProtection.attach(arena, this);
        unforceAll();

        ArenaData saved = arena.m_8895_().m_164861_(
            ArenaData::load, ArenaData::new, DATA
        );
        // Taking the larger half means that shrinking from a half of 40 to 20 still rebuilds out
        // to 44, which rewrites the old, larger floor.
        int clearHalf = Math.max(requested.half, saved.clearHalf);
        // The widened value is stored before building, so a failed or cancelled build still leaves
        // the larger area recorded for the next prepare.
        saved.clearHalf = clearHalf;
        saved.m_77762_();
        arena.m_8895_().m_78151_();

        arena.m_6857_().m_61949_(0.0, 0.0);
        // (half + 4) * 2 spans -(half + 4) to half + 4 around the 0, 0 set above; a half of 20
        // gives 48.
        arena.m_6857_().m_61917_((requested.half + 4) * 2);

        // Building over the larger of the old and new sizes clears a previous,
        // bigger floor instead of leaving part of it behind.
        build = new Build(clearHalf + 4, onReady, saved);
    }

    @SubscribeEvent
    public void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        tickBuild();
        // The integrity sweep starts only once no build is pending.
        if (ready()) tickIntegrity();
    }

    void tickBuild() {
        Build job = build;
        if (job == null || arena == null) return;

        int operations = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        try {
            // operations++ caps each tick at OPERATIONS_PER_TICK positions, while the cursor
            // carries progress across ticks.
            while (job.cursor < job.total && operations++ < OPERATIONS_PER_TICK) {
                // The cursor flattens the box with y fastest over height rows from 62, then x,
                // then z. With an extent of 24 (width 49, height 52), cursor 0 is (-24, 62, -24),
                // 52 is (-23, 62, -24) and 2548 is (-24, 62, -23).
                int column = job.cursor / job.height;
                int x = column % job.width - job.extent;
                int z = column / job.width - job.extent;
                int y = 62 + job.cursor % job.height;
                job.cursor++;
                at.m_122178_(x, y, z);

                ChunkPos chunk = new ChunkPos(at);
                // A chunk is ticketed and its sections are bound to ArenaProtection the first time
                // the cursor enters it, so later section checks find an owner.
                if (forced.add(chunk)) {
                    arena.m_7726_().addRegionTicket(
                        ARENA_TICKET, chunk, 2, ticketOwner, true
                    );
                    ArenaProtection.bindChunk(arena.m_46745_(at), this);
                }

                BlockState desired = stadiumBlock(at, selected);
                // Only write blocks that differ from the desired state.
                if (!arena.m_8055_(at).equals(desired)) writeManaged(at, desired);
            }
            // Returning here leaves build set, so the next tick resumes from the stored cursor.
            if (job.cursor < job.total) return;
            build = null;
            ready = true;
            // The area beyond the new size is now cleared, so the saved clearHalf shrinks back to
            // the selected half.
            job.saved.clearHalf = selected.half;
            job.saved.m_77762_();

            // Tickets stay only on chunks overlapping -(half + 4)..half + 4. With an edge of 24,
            // the chunk at minX 16 (16..31) stays, while the chunks at minX 32 and minX -48
            // (-48..-33) are released.
            forced.removeIf(chunk -> {
                int minX = chunk.m_45604_();
                int minZ = chunk.m_45605_();
                int edge = selected.half + 4;
                boolean outside = minX > edge || minZ > edge
                    || minX + 15 < -edge || minZ + 15 < -edge;
                if (outside) arena.m_7726_().removeRegionTicket(
                    ARENA_TICKET, chunk, 2, ticketOwner, true
                );
                return outside;
            });
            VSFights.LOG.info(
                "VS arena ready: {}x{}, destructible={}, bounded construction completed",
                selected.width(), selected.width(), destructive
            );
            // The callback runs after ready is set, so it sees a ready arena; if it throws, the
            // catch below turns the session back into a failure.
            job.callback.accept(arena);
        } catch (RuntimeException error) {
            // Any runtime error, whether from a write or from the callback, ends the job, records
            // its message or class name and releases every ticket.
            build = null;
            ready = false;
            failure = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
            unforceAll();
            VSFights.LOG.error("VS arena preparation failed", error);
        }
    }

    private void writeManaged(BlockPos at, BlockState desired) {
        // The permit lets this write pass ArenaProtection for exactly this position, while every
        // other position stays guarded.
        ArenaProtection.managed(arena, at, () -> arena.m_7731_(at, desired, 18));
    }

    /** Repairs protected blocks that drifted from the stadium layout, a bounded slice per tick. */
    void tickIntegrity() {
        if (!ready() || arena == null) return;
        // The sweep covers x and z from -(half + 3) to half + 3 and y from 62 to CEILING, which
        // includes the base plate and corner posts. A half of 20 gives 47 * 47 * 51 = 112659
        // positions.
        int extent = selected.half + 3;
        int width = extent * 2 + 1;
        int height = CEILING - (FLOOR - 2) + 1;
        int total = width * width * height;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        Set<LevelChunkSection> recounted = null;
        // Each call checks at most 2048 positions, or fewer if the whole range is smaller, and
        // continues where the last call stopped.
        for (int checked = 0; checked < Math.min(INTEGRITY_CHECKS_PER_TICK, total); checked++) {
            int index = integrityCursor++;
            if (integrityCursor >= total) integrityCursor = 0;
            int column = index / height;
            at.m_122178_(column % width - extent, 62 + index % height, column / width - extent);
            // Open positions in a destructive arena belong to the players, so only protected ones
            // are restored.
            if (!protectedBlock(at)) continue;
            BlockState expected = stadiumBlock(at, selected);
            if (!arena.m_8055_(at).equals(expected)) {
                // Recount each touched section once before repairing it, since
                // direct section writes can leave its counters stale.
                LevelChunk chunk = arena.m_46745_(at);
                LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(at.m_123342_()));
                // The set is created only on the first drift, so a tick that finds none allocates
                // nothing.
                if (recounted == null) recounted = new HashSet<>();
                if (recounted.add(section)) section.m_63018_();
                writeManaged(at, expected);
            }
        }
    }

    /**
     * Derives the stadium from coordinates alone. It gives a three-layer base from y 62 to 64 over
     * -h-3..h+2, walls just outside the -h..h-1 floor from y 65 to 111, a ceiling at 112 and
     * corner posts two blocks out. Every other position gets the default state of f_50016_.
     */
    static BlockState stadiumBlock(BlockPos at, ArenaSize size) {
        int x = at.m_123341_();
        int y = at.m_123342_();
        int z = at.m_123343_();
        int h = size.half;
        boolean base = x >= -h - 3 && x <= h + 2 && z >= -h - 3 && z <= h + 2;

        if (base && y == FLOOR - 2) return Blocks.f_50752_.m_49966_();
        if (base && y == FLOOR - 1) return Blocks.f_152555_.m_49966_();
        if (base && y == FLOOR) {
            // The two centre columns, x = -1 and x = 0, use one block across the whole floor
            // layer, including its outer rim.
            boolean center = x == -1 || x == 0;
            if (center) return Blocks.f_50333_.m_49966_();
            // Floor cells outside -h..h-1 form the outer rim. The rest are split by the sign of x
            // and by a stripe on each z that is a multiple of 8, such as -16, 0 and 8.
            if (x < -h || x >= h || z < -h || z >= h) return Blocks.f_50735_.m_49966_();
            boolean border = z == -h || z == h - 1 || x == -h || x == h - 1;
            if (border) return Blocks.f_50494_.m_49966_();
            boolean stripe = Math.floorMod(z, 8) == 0;
            if (x < 0) return stripe ? Blocks.f_50301_.m_49966_() : Blocks.f_50504_.m_49966_();
            return stripe ? Blocks.f_50298_.m_49966_() : Blocks.f_50501_.m_49966_();
        }

        // && binds tighter than ||, so this reads as x on a wall line with z in -h-1..h, or z on a
        // wall line with x in -h-1..h.
        boolean wall = (x == -h - 1 || x == h)
            && z >= -h - 1 && z <= h || (z == -h - 1 || z == h)
            && x >= -h - 1 && x <= h;
        if (wall && y >= FLOOR + 1 && y < CEILING) {
            if (y == FLOOR + 1) return Blocks.f_50735_.m_49966_();
            // Rows 66 and 69 share one block, row 65 uses another, and the rest up to 111 use a
            // third.
            if (y == FLOOR + 2 || y == FLOOR + 5) return Blocks.f_50207_.m_49966_();
            return Blocks.f_50375_.m_49966_();
        }

        if (y == CEILING && x >= -h - 1 && x <= h && z >= -h - 1 && z <= h) {
            return Blocks.f_50375_.m_49966_();
        }

        boolean post = (x == -h - 2 || x == h + 1) && (z == -h - 2 || z == h + 1);
        // Posts run from y 65 to 71, with a different block on top.
        if (post && y >= FLOOR + 1 && y <= FLOOR + 7) {
            return (y == FLOOR + 7 ? Blocks.f_50386_ : Blocks.f_50737_).m_49966_();
        }
        return Blocks.f_50016_.m_49966_();
    }

    @SubscribeEvent
    public void breakBlock(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level world && isArena(world)
            && protectedBlock(event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void placeBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level world) || !isArena(world)) return;
        boolean deny = protectedBlock(event.getPos());
        // Multi-block placements are refused if any replaced position is protected, not only the
        // clicked one.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            deny |= multi.getReplacedBlockSnapshots().stream()
                .anyMatch(s -> protectedBlock(s.getPos()));
        }
        if (deny) event.setCanceled(true);
    }

    @SubscribeEvent
    public void destroyBlock(LivingDestroyBlockEvent event) {
        if (isArena(event.getEntity().m_9236_()) && protectedBlock(event.getPos()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public void explosion(ExplosionEvent.Detonate event) {
        // Only protected positions are removed from the list, so the rest of the explosion still
        // happens.
        if (isArena(event.getLevel())) event.getAffectedBlocks().removeIf(this::protectedBlock);
    }

    @SubscribeEvent
    public void grief(EntityMobGriefingEvent event) {
        // Griefing is denied whenever nothing in the arena may change; a ready, destructive arena
        // leaves the result untouched.
        if (isArena(event.getEntity().m_9236_()) && (building() || !destructive)) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void piston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof Level world) || !isArena(world)) return;
        // Pistons only work well inside the centre of a ready, destructible arena.
        BlockPos at = event.getPos();
        // Pistons are allowed only when not building, in a destructive arena, with |x| and |z|
        // below half - 13. A half of 20 allows up to 6, and a half of 13 or less allows none.
        if (building() || !destructive
            || Math.abs(at.m_123341_()) >= selected.half - 13
            || Math.abs(at.m_123343_()) >= selected.half - 13) event.setCanceled(true);
    }

    @SubscribeEvent
    public void teleport(EntityTeleportEvent event) {
        // A null or non-finite target counts as outside and is refused.
        if (isArena(event.getEntity().m_9236_()) && !contains(event.getTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player && isArena(event.getEntity().m_9236_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
            || !(event.player instanceof ServerPlayer player)
            || !isArena(player.m_9236_()) || !ready()) return;
        // This acts only well past the walls: 6 below FLOOR, 12 above CEILING or 8 beyond half.
        // m_8999_ then gets the arena, the centre 0.5, FLOOR + 1, 0.5 and the player's own
        // rotation values, f_19789_ is zeroed and m_20256_ receives the zero vector.
        if (player.m_20186_() < FLOOR - 6 || player.m_20186_() > CEILING + 12
            || Math.abs(player.m_20185_()) > selected.half + 8
            || Math.abs(player.m_20189_()) > selected.half + 8) {
            player.m_8999_(arena, 0.5, FLOOR + 1.0, 0.5, player.m_146908_(), player.m_146909_());
            player.f_19789_ = 0.0F;
            player.m_20256_(Vec3.f_82478_);
        }
    }

    @SubscribeEvent
    public void stop(ServerStoppingEvent event) {
        // A different server stopping leaves this session alone.
        if (server == event.getServer()) resetSession();
    }

    private void unforceAll() {
        // Tickets need a level to be removed, but the set is cleared either way, so a later build
        // tickets and binds every chunk again.
        if (arena != null) {
            for (ChunkPos chunk : forced) {
                arena.m_7726_().removeRegionTicket(
                    ARENA_TICKET, chunk, 2, ticketOwner, true
                );
            }
        }
        forced.clear();
    }

    private void resetSession() {
        // detach runs first because it needs the level that is cleared below.
        ArenaProtection.detach(arena, this);
        unforceAll();
        build = null;
        ready = false;
        failure = "";
        arena = null;
        server = null;
        integrityCursor = 0;
    }

    private static final class Build {
        final int extent;
        final int width;
        /**
         * 52 rows from y 62 reach one row above CEILING.
         */
        final int height = 52;
        final int total;
        final Consumer<ServerLevel> callback;
        final ArenaData saved;
        int cursor;

        Build(int extent, Consumer<ServerLevel> callback, ArenaData saved) {
            this.extent = extent;
            width = extent * 2 + 1;
            total = width * width * height;
            this.callback = callback;
            this.saved = saved;
        }
    }

    private static final class ArenaData extends SavedData {
        int clearHalf;

        static ArenaData load(CompoundTag tag) {
            ArenaData data = new ArenaData();
            // Clamps the stored value to 0..GIANT.half, so a bad saved value cannot widen the area
            // prepare builds.
            data.clearHalf = Mth.m_14045_(
                tag.m_128451_("clearHalf"), 0, ArenaSize.GIANT.half
            );
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("clearHalf", clearHalf);
            return tag;
        }
    }
}
