/*
 * Runs a red-versus-blue mob battle inside a separate arena level. Players throw or queue spawn
 * eggs; each egg becomes a timed Reveal that spawns a Mob, and that Mob is registered as a Fighter
 * carrying its side, tuning and the state it had before joining. The phase string moves through
 * idle, building, staging, countdown, running and finished: handle() carries out player actions,
 * and the server tick opens due reveals, archives knocked-out or missing fighters, retargets,
 * decides the result and retires the entities 200 ticks later. Forge event handlers check
 * targeting, damage, drops, explosions and arriving entities against the fighters map. The round
 * UUID ties eggs, effects, chunk tickets and persisted mob tags to one match, and clearMatch
 * replaces it so leftovers from an older round are rejected.
 */
package com.melrino.vsfights;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BattleManager {

    /**
     * Compound key used in two places: on a player's persistent data for personal defaults (team,
     * rarity, style), and on an egg item's tag for the choices that egg carries into its reveal.
     */
    public static final String EGG_TAG = "VSFights";
    /**
     * Compound key on player persistent data holding the dimension, position and rotation from
     * before the player entered the arena. saveReturn writes it only when absent and leave
     * consumes it, so repeated joins keep the first outside position.
     */
    public static final String RETURN_TAG = "VSFightsReturn";
    /**
     * Compound key on a fighter mob's persistent data holding its round, team and rarity. joined()
     * discards any arriving mob whose stored round differs from the current one.
     */
    public static final String FIGHTER_TAG = "VSFightsFighter";
    public static final int TIME_LIMIT = 12000;

    /**
     * Chunk ticket type keyed by the round UUID. forceArena adds tickets under the current round,
     * and clearMatch and retireEntities remove them under that same value, so round must not
     * change between adding and removing.
     */
    private static final TicketType<UUID> BATTLE_TICKET = TicketType.m_9462_("vsfights_battle", UUID::compareTo);

    private final ArenaService arena;
    /**
     * Live fighters keyed by mob UUID. Insertion order is kept, so roster rows and tournament seed
     * numbers follow the order in which fighters were summoned.
     */
    private final Map<UUID, Fighter> fighters = new LinkedHashMap<>();
    /**
     * Final rows of fighters that processStatuses took out of the live map. roster() appends them
     * and count(side, false) still counts them.
     */
    private final Map<UUID, CompoundTag> archivedRows = new LinkedHashMap<>();
    /**
     * Sides of archived fighters, so sideOf still recognises a removed fighter as the owner of its
     * projectiles, clouds and summons.
     */
    private final Map<UUID, Side> archivedSides = new HashMap<>();
    /**
     * Battle eggs still in flight, keyed by entity id. They count as pending participants, and a
     * fight cannot start while any remain.
     */
    private final Map<Integer, BattleEggProjectile> eggs = new HashMap<>();
    /**
     * Queued egg openings, each due at its until tick. The tick loop turns them into fighters or
     * refunds them.
     */
    private final List<Reveal> reveals = new ArrayList<>();
    /**
     * Tick of each player's last accepted throw or queue. Entries within 4 ticks of now block
     * another one.
     */
    private final Map<UUID, Integer> throwThrottle = new HashMap<>();
    /**
     * Tick at which a player who logged in with a saved return position is sent back through
     * leave().
     */
    private final Map<UUID, Integer> loginReturns = new HashMap<>();
    /**
     * Chunk positions packed into longs, remembered so their tickets can be removed later.
     */
    private final Set<Long> forcedChunks = new HashSet<>();
    /**
     * Projectiles owned by fighters, registered in joined() and discarded by removeProjectiles.
     */
    private final Map<UUID, Projectile> projectiles = new HashMap<>();
    /**
     * Every entity owned by a fighter that joined the arena while running, capped at 2048 in
     * joined().
     */
    private final Map<UUID, Entity> ownedEffects = new HashMap<>();
    /**
     * Kill and departure messages. processStatuses trims the list to 8 entries and the tick drops
     * entries older than 400 ticks.
     */
    private final List<FeedEntry> feed = new ArrayList<>();
    /**
     * Players who have already seen the large-roster warning in this match. clearMatch empties it.
     */
    private final Set<UUID> warnedPlayers = new HashSet<>();
    /**
     * UUIDs of fighters removed by editRemoval. snapshot() leaves their rows out of a frozen
     * result table.
     */
    private final Set<UUID> hiddenResults = new HashSet<>();
    /**
     * Cached roster rows and counts, rebuilt by snapshot() and dropped by dirtyRoster().
     */
    private RosterSnapshot rosterCache;
    /**
     * Starting at -100 means the first snapshot() call sees a gap of at least 10 ticks and
     * rebuilds.
     */
    private int rosterCacheTick = -100;
    /**
     * Tick of the last spatial-grid rebuild. dirtyRoster resets it to -100 so the next lookup
     * rebuilds at once.
     */
    private int spatialTick = -100;
    /**
     * Raised on every dirtyRoster and every snapshot rebuild, and sent in state so a receiver can
     * tell that roster data changed.
     */
    private long rosterRevision;
    /**
     * Alive fighters of each side bucketed into 8 by 8 block cells, for nearestOpponent.
     */
    private final Map<Long, List<Fighter>> redGrid = new HashMap<>();
    private final Map<Long, List<Fighter>> blueGrid = new HashMap<>();
    /**
     * Immutable copy of the fighters, so the tick loop keeps iterating when handlers add, convert
     * or remove fighters during it.
     */
    private List<Fighter> iterationCache;
    /**
     * Copies of the spawn plans of the initial fighters, taken at fight start and replayed by the
     * rematch action.
     */
    private List<SpawnPlan> lastSetup = new ArrayList<>();
    /**
     * Seed number, counted from 1, mapped to the plan that seed spawns from in each tournament
     * match.
     */
    private final Map<Integer, SpawnPlan> tournamentSeeds = new LinkedHashMap<>();
    private TournamentBracket tournament;
    /**
     * Rules cached for rulesServer; rules() reloads them when the server instance changes.
     */
    private BattleRules rules;
    private MinecraftServer rulesServer;

    private MinecraftServer server;
    private UUID host;
    /**
     * Identifies the current match for eggs, reveals, effect tags, fighter tags and chunk tickets.
     * clearMatch replaces it.
     */
    private UUID round = UUID.randomUUID();
    /**
     * One of idle, building, staging, countdown, running or finished; compared as strings
     * throughout.
     */
    private String phase = "idle";
    private String winner = "";
    private String message = "";
    /**
     * Tick counter raised once per server tick end. All timers (reveals, throttle, feed age,
     * result delay) compare against it.
     */
    private int now;
    private int battleTicks;
    /**
     * 0 is Duel, which allows one fighter per side; 1 is Teams.
     */
    private int mode = 1;
    private int countdown;
    private int finishedAt;
    /**
     * Tick at which one side was first seen empty during a fight, or -1 while both sides still
     * have fighters.
     */
    private int endCandidateAt = -1;
    private int resultSerial;
    private int feedSerial;
    private int resultSurvivors;
    private int resultDefeated;
    private int resultMissing;
    /**
     * Set once retireEntities has run for the current result, so it runs one time and the tick
     * loop stops moving fighters.
     */
    private boolean retired;
    private boolean tournamentAutoStart;
    /**
     * Set when any fighter leaves the arena level or is removed; a countdown or running fight then
     * ends as no contest.
     */
    private boolean activeMissing;
    private String winnerName = "";
    private String resultId = "";
    /**
     * Frozen roster taken at finish. While non-null, state(), snapshot() and count() report from
     * it and the result counters instead of the live maps.
     */
    private ListTag finishedRoster;
    private PlayerTeam redTeam;
    private PlayerTeam blueTeam;

    public BattleManager(ArenaService arena) {
        this.arena = arena;
    }

    /**
     * Without a server the caller gets a fresh default BattleRules that is not cached; otherwise
     * the rules are loaded once per server instance.
     */
    public BattleRules rules() {
        if (server == null) return new BattleRules();
        if (rules == null || rulesServer != server) {
            rules = BattleRules.get(server);
            rulesServer = server;
        }
        return rules;
    }

    /**
     * Only eggs thrown for the current round and landing while staging are accepted; eggs from
     * older rounds are refunded.
     */
    public boolean acceptsRound(UUID candidate) {
        return candidate != null && candidate.equals(round) && phase.equals("staging");
    }

    /**
     * True only during a running fight for a registered fighter that alive() still accepts.
     */
    public boolean fighting(Mob mob) {
        Fighter f = fighter(mob);
        return phase.equals("running") && f != null && alive(f);
    }

    /**
     * The source may be a live or archived fighter, but the target must be a live fighter of the
     * other side, in the same level as the source, and that level must be the arena.
     */
    public boolean opponents(Entity source, LivingEntity target) {
        Side sourceSide = sideOf(source);
        Fighter targetFighter = fighter(target);
        return sourceSide != null && targetFighter != null && sourceSide != targetFighter.side
                && alive(targetFighter)
                && source.m_9236_() == target.m_9236_()
                && arena.isArena(source.m_9236_());
    }

    /**
     * Looks up the live fighters map by entity UUID; null entities give null.
     */
    private Fighter fighter(Entity entity) {
        return entity == null ? null : fighters.get(entity.m_20148_());
    }

    /**
     * Checks live fighters first, then archived sides, so entities spawned by a removed fighter
     * keep their owner's side.
     */
    private Side sideOf(Entity entity) {
        if (entity == null) return null;
        Fighter f = fighter(entity);
        return f == null ? archivedSides.get(entity.m_20148_()) : f.side;
    }

    /**
     * Keeps the current target if it is still a valid opponent. Otherwise it searches the opposing
     * side's grid in square rings of 8-block cells around the mob, inspecting at most 256
     * candidates, and stops early once the best squared distance is no larger than the squared
     * distance to the edge of the square already searched, since any unseen candidate lies beyond
     * that edge.
     */
    public LivingEntity nearestOpponent(Mob mob) {
        Fighter self = fighter(mob);
        if (self == null) return null;
        if (opponents(mob, mob.m_5448_())) return mob.m_5448_();
        refreshSpatial();
        Map<Long, List<Fighter>> grid = self.side == Side.RED ? blueGrid : redGrid;
        // Cell coordinates of the mob, from x/8 and z/8. For example x=3, z=3 falls in cell (0,
        // 0).
        int cx = Mth.m_14107_(mob.m_20185_() / 8.0), cz = Mth.m_14107_(mob.m_20189_() / 8.0);
        int inspected = 0;
        LivingEntity best = null;
        double distance = Double.MAX_VALUE;
        // The ring limit grows with arena size; for half = 32 it is 32/4 + 2 = 10 rings. The 256
        // cap bounds the work when many fighters crowd into a few cells.
        for (int ring = 0; ring <= arena.size().half / 4 + 2 && inspected < 256; ring++) {
            for (int x = cx - ring; x <= cx + ring && inspected < 256; x++) {
                for (int z = cz - ring; z <= cz + ring && inspected < 256; z++) {
                    // For ring > 0 only the border cells of the square are visited, since the
                    // inner cells were covered by smaller rings.
                    if (ring > 0 && x != cx - ring && x != cx + ring && z != cz - ring && z != cz + ring) continue;
                    List<Fighter> candidates = grid.get(ChunkPos.m_45589_(x, z));
                    if (candidates == null || candidates.isEmpty()) continue;
                    // Starting the scan at an offset taken from the mob's entity id spreads
                    // different mobs in the same cell across different candidates when the 256 cap
                    // cuts the scan short.
                    int start = Math.floorMod(mob.m_19879_(), candidates.size());
                    for (int i = 0; i < candidates.size() && inspected < 256; i++) {
                        Fighter candidate = candidates.get((start + i) % candidates.size());
                        inspected++;
                        if (!alive(candidate) || !opponents(mob, candidate.mob)) continue;
                        // Squared distance, compared with the squared distance of the best so far
                        // and later with edge squared.
                        double d = mob.m_20280_(candidate.mob);
                        if (d < distance) {
                            distance = d;
                            best = candidate.mob;
                        }
                    }
                }
            }
            // Smallest distance from the mob to a side of the square that cells cx-ring..cx+ring
            // span. For a mob at x=3, z=3 in cell (0, 0) at ring 0 this is min(3, 5, 3, 5) = 3, so
            // a best found at squared distance 4 ends the search, because 4 is at most 9.
            double edge = Math.min(Math.min(mob.m_20185_() - (cx - ring) * 8.0, (cx + ring + 1) * 8.0 - mob.m_20185_()),
                    Math.min(mob.m_20189_() - (cz - ring) * 8.0, (cz + ring + 1) * 8.0 - mob.m_20189_()));
            if (best != null && distance <= edge * edge) break;
        }
        return best;
    }

    /**
     * Rebuilds both grids at most once every 10 ticks, putting only fighters that alive() accepts
     * into the grid of their side.
     */
    private void refreshSpatial() {
        if (now - spatialTick < 10) return;
        spatialTick = now;
        redGrid.clear();
        blueGrid.clear();
        for (Fighter f : fighters.values()) {
            if (!alive(f)) continue;
            long cell = ChunkPos.m_45589_(Mth.m_14107_(f.mob.m_20185_() / 8.0), Mth.m_14107_(f.mob.m_20189_() / 8.0));
            (f.side == Side.RED ? redGrid : blueGrid).computeIfAbsent(cell, k -> new ArrayList<>()).add(f);
        }
    }

    /**
     * Drops every derived view after a roster change: the snapshot, the iteration copy and the
     * grids. Setting spatialTick to -100 forces the next nearestOpponent call to rebuild the
     * grids, and the revision bump tells clients the roster moved.
     */
    private void dirtyRoster() {
        rosterCache = null;
        iterationCache = null;
        redGrid.clear();
        blueGrid.clear();
        spatialTick = -100;
        rosterRevision++;
    }

    /**
     * Copies the fighters lazily and reuses the copy until dirtyRoster clears it.
     */
    private List<Fighter> iteration() {
        if (iterationCache == null) iterationCache = List.copyOf(fighters.values());
        return iterationCache;
    }

    /**
     * With no host set anyone may act. Otherwise the host, or any player for whom m_20310_(2)
     * holds, has authority.
     */
    private boolean authority(ServerPlayer p) {
        return host == null || host.equals(p.m_20148_()) || p.m_20310_(2);
    }

    // Per-player egg choices remain personal even when several people prepare.
    private CompoundTag defaults(ServerPlayer p) {
        // Creates the player's defaults compound when it is missing or not a compound (tag type
        // 10), so later reads and writes work on a stored tag.
        CompoundTag data = p.getPersistentData();
        if (!data.m_128425_(EGG_TAG, 10)) data.m_128365_(EGG_TAG, new CompoundTag());
        return data.m_128469_(EGG_TAG);
    }

    /**
     * Builds the full state tag sent to one player, combining phase, arena settings, team counts,
     * the player's own defaults, timers, rules, roster rows, feed, tournament data and whether
     * start or rematch is possible.
     */
    public CompoundTag state(ServerPlayer p) {
        RosterSnapshot snapshot = snapshot();
        CompoundTag state = new CompoundTag();
        // While the arena is building, clients see building whatever the phase string holds.
        state.m_128359_("phase", arena.building() ? "building" : phase);
        state.m_128405_("mode", mode);
        state.m_128405_("arena", arena.size().ordinal());
        state.m_128379_("destructible", arena.destructible());
        state.m_128379_("host", authority(p));
        state.m_128379_("inside", arena.isArena(p.m_9236_()));
        state.m_128405_("red", snapshot.red);
        state.m_128405_("blue", snapshot.blue);
        state.m_128405_("redAlive", snapshot.redAlive);
        state.m_128405_("blueAlive", snapshot.blueAlive);
        state.m_128405_("pending", eggs.size() + reveals.size());
        state.m_128359_("winner", winner);
        state.m_128405_("team", Side.from(defaults(p).m_128451_("team")).ordinal());
        state.m_128405_("rarity", Rarity.from(defaults(p).m_128451_("rarity")).ordinal());
        state.m_128405_("style", SummonStyle.from(defaults(p).m_128451_("style")).ordinal());
        state.m_128405_("progress", arena.progress());
        // Clamped at 0 so overtime or a late tick never reports negative time.
        state.m_128405_("remaining", Math.max(0, rules().limitTicks() - battleTicks));
        state.m_128359_("matchId", round.toString());
        state.m_128359_("resultId", resultId);
        state.m_128405_("resultSerial", resultSerial);
        state.m_128405_("elapsed", battleTicks);
        state.m_128405_("countdown", countdown);
        state.m_128359_("winnerName", winnerName);
        state.m_128365_("rules", rules().state());
        // Overtime is reported only under rule 2 while running, once battleTicks reach
        // limitMinutes times 1200 ticks per minute; for example limitMinutes = 5 gives 6000 ticks.
        state.m_128379_("overtime", rules().rule == 2
                && battleTicks >= rules().limitMinutes * 1200 && phase.equals("running"));
        state.m_128365_("roster", snapshot.rows);
        state.m_128356_("rosterRevision", rosterRevision);
        // After a finish the counts come from the values frozen by finish() rather than from the
        // snapshot.
        int survivors = finishedRoster == null ? snapshot.survivors : resultSurvivors;
        int defeated = finishedRoster == null ? snapshot.defeated : resultDefeated;
        int missing = finishedRoster == null ? snapshot.missing : resultMissing;
        state.m_128405_("survivors", survivors);
        state.m_128405_("defeated", defeated);
        state.m_128405_("missing", missing);
        // Empty unless soft warnings are on and the staged or live roster size has reached the
        // configured threshold.
        state.m_128359_("performanceWarning", rules().softWarnings
                && snapshot.red + snapshot.blue >= rules().softThreshold
                ? "Large roster: " + (snapshot.red + snapshot.blue) + " fighters. AI, effects and networking depend on hardware and other mods." : "");
        ListTag messages = new ListTag();
        for (FeedEntry entry : feed) {
            CompoundTag item = new CompoundTag();
            item.m_128405_("id", entry.id);
            item.m_128359_("text", entry.text);
            // Age in ticks since the entry was added; the tick loop removes entries past 400
            // ticks.
            item.m_128405_("age", now - entry.at);
            messages.add(item);
        }
        state.m_128365_("feed", messages);
        state.m_128365_("tournament", tournament == null ? new CompoundTag() : tournament.state(phase.equals("finished")));
        // Rematch needs a finished ordinary match and a non-empty lastSetup, which startFight
        // leaves empty when any initial fighter had no spawn plan.
        state.m_128379_("canRematch", phase.equals("finished") && tournament == null && !lastSetup.isEmpty());
        state.m_128359_("message", message);
        // Mirrors the start action's checks except the Duel exact-count rule: staging, no eggs in
        // flight, no pending reveals and at least one alive fighter per side.
        state.m_128379_("canStart", phase.equals("staging") && eggs.isEmpty() && reveals.isEmpty()
                && snapshot.redAlive > 0 && snapshot.blueAlive > 0);
        return state;
    }

    /**
     * Reuses the cache for up to 10 ticks during staging or running; in other phases the cache
     * lasts until dirtyRoster drops it. A frozen result table is copied minus hidden entries,
     * otherwise live and archived rows are built.
     */
    private RosterSnapshot snapshot() {
        if (rosterCache != null && (now - rosterCacheTick < 10
                || (!phase.equals("running") && !phase.equals("staging")))) return rosterCache;
        ListTag rows = new ListTag();
        if (finishedRoster != null) {
            for (int i = 0; i < finishedRoster.size(); i++) {
                CompoundTag saved = finishedRoster.m_128728_(i);
                if (!hiddenResults.contains(saved.m_128342_("uuid"))) rows.add(saved.m_6426_());
            }
        } else {
            rows = roster();
        }
        // Rows whose side is neither RED nor BLUE count toward survivors, defeated and missing but
        // toward no team total.
        int red = 0, blue = 0, redAlive = 0, blueAlive = 0, survivors = 0, defeated = 0, missing = 0;
        for (int i = 0; i < rows.size(); i++) {
            CompoundTag row = rows.m_128728_(i);
            if (row.m_128451_("side") == Side.RED.ordinal()) {
                red++;
                if (row.m_128471_("alive")) redAlive++;
            } else if (row.m_128451_("side") == Side.BLUE.ordinal()) {
                blue++;
                if (row.m_128471_("alive")) blueAlive++;
            }
            if (row.m_128471_("alive")) survivors++;
            if (row.m_128461_("status").equals("defeated")) defeated++;
            if (row.m_128461_("status").equals("missing")) missing++;
        }
        rosterCacheTick = now;
        rosterRevision++;
        return rosterCache = new RosterSnapshot(rows, red, blue, redAlive, blueAlive, survivors, defeated, missing);
    }

    /**
     * Live fighters first, in summon order, then archived rows as copies so later edits do not
     * change the stored archive.
     */
    private ListTag roster() {
        ListTag list = new ListTag();
        for (Fighter f : fighters.values()) list.add(row(f));
        for (CompoundTag archived : archivedRows.values()) list.add(archived.m_6426_());
        return list;
    }

    /**
     * One roster row. The id is the entity int id that actions 18 and 19 and tuneFighter send
     * back; the uuid lets hiddenResults filter frozen rows.
     */
    private CompoundTag row(Fighter f) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", f.mob.m_19879_());
        tag.m_128362_("uuid", f.mob.m_20148_());
        tag.m_128359_("name", f.name);
        tag.m_128359_("entityType", BuiltInRegistries.f_256780_.m_7981_(f.mob.m_6095_()).toString());
        // managed, canRemove and canReassign tell the client which actions the row offers;
        // reassigning is allowed only while staging outside a tournament.
        tag.m_128379_("managed", alive(f));
        tag.m_128379_("canRemove", alive(f));
        tag.m_128379_("canReassign", alive(f) && phase.equals("staging") && tournament == null);
        tag.m_128405_("side", f.side.ordinal());
        tag.m_128405_("rarity", f.rarity.ordinal());
        tag.m_128405_("style", f.plan == null ? 0 : f.plan.style);
        tag.m_128365_("tuning", f.tuning.write());
        float hp = f.mob.m_21223_(), max = f.mob.m_21233_();
        // Non-finite health becomes 0 and non-finite max becomes 1, and max is at least 0.001.
        // healthValid records whether the raw values were usable before this clamping.
        tag.m_128379_("healthValid", Float.isFinite(hp) && Float.isFinite(max) && max > 0.0F);
        tag.m_128350_("health", Float.isFinite(hp) ? Math.max(0.0F, hp) : 0.0F);
        tag.m_128350_("max", Float.isFinite(max) ? Math.max(0.001F, max) : 1.0F);
        tag.m_128379_("alive", alive(f));
        // Status precedence: the missing flag wins, then a knockout gives defeated, then alive;
        // anything else, such as a removed mob, is reported as missing.
        tag.m_128359_("status", f.missing ? "missing" : knockedOut(f) ? "defeated" : alive(f) ? "alive" : "missing");
        return tag;
    }

    /**
     * Action codes 0 to 23 from the client. Every accepted call sends state back to the caller,
     * and any nonzero action also syncs everyone in the arena plus the host.
     */
    public void handle(ServerPlayer p, int action, int value, int extra) {
        server = p.f_8924_;
        // Out-of-range actions and dead or removed players are ignored before any state is
        // touched.
        if (action < 0 || action > 23 || !p.m_6084_() || p.m_213877_()) return;
        // Loads or refreshes the cached rules for the server just recorded above.
        rules();
        switch (action) {
            case 1 -> {
                if (!authority(p)) { say(p, "Only the arena host can prepare a stadium."); break; }
                // value selects an ArenaSize ordinal and extra is 1 for a destructible arena, 0
                // otherwise.
                if (value < 0 || value >= ArenaSize.values().length || extra < 0 || extra > 1) {
                    say(p, "Invalid arena settings."); break;
                }
                if (arena.building() || active()) {
                    say(p, "Finish/reset the current fight before changing its arena."); break;
                }
                // The first player to prepare becomes host; an existing host is kept.
                if (host == null) host = p.m_20148_();
                tournament = null;
                tournamentSeeds.clear();
                prepare(p, ArenaSize.from(value), extra == 1, List.of(), false);
            }
            case 2 -> {
                if (!arena.ready() || arena.building()) say(p, "Prepare an arena first."); else join(p);
            }
            case 3 -> {
                if (!authority(p)) { say(p, "Only the host can start the fight."); break; }
                // Start is refused while any egg is still flying or opening, so every thrown
                // fighter takes part.
                if (!phase.equals("staging") || !eggs.isEmpty() || !reveals.isEmpty()) {
                    say(p, "Wait for every thrown egg to finish opening."); break;
                }
                if (count(Side.RED, true) == 0 || count(Side.BLUE, true) == 0) {
                    say(p, "Place at least one fighter on each team first."); break;
                }
                // Duel needs exactly one alive fighter on each side, not merely at least one.
                if (mode == 0 && (count(Side.RED, true) != 1 || count(Side.BLUE, true) != 1)) {
                    say(p, "Duel needs exactly one fighter per team."); break;
                }
                startFight();
            }
            case 4 -> {
                if (!authority(p)) { say(p, "Only the host can reset the arena."); break; }
                if (arena.building()) { say(p, "The arena is still being built."); break; }
                if (!arena.ready()) { say(p, "Prepare an arena first."); break; }
                tournament = null;
                tournamentSeeds.clear();
                clearMatch();
                phase = "idle";
                // Reset reruns action 1 with the current size and destructible flag after clearing
                // the match; phase is idle, so action 1's active() check passes. The return skips
                // the state send and sync below because the recursive call already did both.
                handle(p, 1, arena.size().ordinal(), arena.destructible() ? 1 : 0);
                return;
            }
            case 5 -> leave(p);
            case 6 -> stamp(p, value, extra);
            case 7 -> {
                if (value >= 0 && value < Side.values().length) defaults(p).m_128405_("team", value);
            }
            case 8 -> {
                if (value >= 0 && value < Rarity.values().length) defaults(p).m_128405_("rarity", value);
            }
            case 9 -> {
                if (!authority(p)) { say(p, "Only the host can choose Duel or Teams."); break; }
                if (value < 0 || value > 1 || active() || arena.building() || tournament != null) {
                    say(p, "Change mode before the fight. Return to setup to leave a tournament."); break;
                }
                if (value == 0 && (count(Side.RED, false) > 1 || count(Side.BLUE, false) > 1
                        || !eggs.isEmpty() || !reveals.isEmpty())) {
                    say(p, "Reset the team battle before choosing Duel."); break;
                }
                mode = value;
            }
            case 10 -> {
                if (!authority(p)) { say(p, "Only the host can change battle rules."); break; }
                if (active() || arena.building()) { say(p, "Change rules before the countdown."); break; }
                if (!rules().set(value, extra)) say(p, "Invalid battle rule value.");
            }
            case 11 -> {
                if (!authority(p)) { say(p, "Only the host can cancel a battle."); break; }
                // Cancelling a build also sends everyone inside the arena back out, since there is
                // no stadium for them to stand in.
                if (arena.building()) {
                    arena.cancelBuild();
                    for (ServerPlayer occupant : List.copyOf(server.m_6846_().m_11314_())) {
                        if (arena.isArena(occupant.m_9236_())) leave(occupant);
                    }
                }
                // A fight in progress, or one still staging, ends as cancelled; idle or finished
                // phases are left alone.
                if (!phase.equals("idle") && !phase.equals("finished")) finish("cancelled");
            }
            // Skips the countdown; outside the countdown phase this does nothing.
            case 12 -> { if (authority(p) && phase.equals("countdown")) releaseFighters(); }
            case 13 -> {
                if (!authority(p) || !phase.equals("finished")) { say(p, "Rematch is available to the host after the result."); break; }
                if (tournament != null) {
                    say(p, "Use Next Match to continue/replay a tournament, or Return to Setup.");
                    break;
                }
                if (lastSetup.isEmpty()) {
                    say(p, "This roster has no safe egg selections. Return to setup and throw its eggs again.");
                    break;
                }
                // The plans are copied because reuseArena calls clearMatch, which empties
                // lastSetup; passing lastSetup itself would replay an empty list.
                List<SpawnPlan> replay = new ArrayList<>(lastSetup);
                reuseArena(p, replay, false);
            }
            case 14 -> {
                if (!authority(p) || arena.building() || active()) { say(p, "Finish or cancel before returning to setup."); break; }
                if (!arena.ready()) { say(p, "Prepare an arena first."); break; }
                tournament = null;
                tournamentSeeds.clear();
                reuseArena(p, List.of(), false);
            }
            case 15 -> beginTournament(p, value);
            case 16 -> {
                if (!authority(p) || !phase.equals("finished") || tournament == null || tournament.finished()) {
                    say(p, "No next tournament match is ready."); break;
                }
                prepareTournamentPair(p);
            }
            case 17 -> { if (value >= 0 && value < SummonStyle.values().length) defaults(p).m_128405_("style", value); }
            case 18 -> {
                // extra 1 despawns the participant; extra 0 tries to send it back to the host's
                // saved location.
                if (!authority(p) || extra < 0 || extra > 1) { say(p, "Only the host can remove participants."); break; }
                Fighter chosen = fighterById(value);
                if (chosen == null) { say(p, "That participant has already retired or is not in this roster."); break; }
                editRemoval(p, List.of(chosen), extra == 1);
            }
            case 19 -> reassign(p, value, extra);
            case 20 -> {
                if (!authority(p) || value < 0 || value > 2 || extra < 0 || extra > 1) {
                    say(p, "Invalid roster-clear request."); break;
                }
                Side side = Side.from(value);
                // Side.from(value) picks the side to clear; when it yields AUTO every live fighter
                // is selected.
                List<Fighter> selected = fighters.values().stream()
                        .filter(f -> side == Side.AUTO || f.side == side).toList();
                editRemoval(p, selected, extra == 1);
            }
            case 21 -> addFromInventory(p, value, extra);
            case 22 -> {
                if (!authority(p)) { say(p, "Only the host can stop or reset the current round."); break; }
                if (arena.building() || !arena.ready()) { say(p, "Wait for a prepared arena before using the stop control."); break; }
                // Staging already is the stopped state, so the staged fighters and eggs are kept.
                if (phase.equals("staging")) { say(p, "Ready for eggs. The staged fighters have been kept."); break; }
                // Finishes without broadcasting, because reuseArena immediately clears the match
                // and handle syncs at its end.
                if (active()) finish("cancelled", false);
                tournament = null;
                tournamentSeeds.clear();
                reuseArena(p, List.of(), false);
            }
            case 23 -> {
                if (!authority(p) || !arena.isArena(p.m_9236_())) break;
                VsContent.giveTuningTools(p);
            }
            default -> {
            }
        }
        VsNetwork.sendState(p, state(p));
        // Action 0 only refreshes the calling player's own view.
        if (action != 0) sync();
    }

    /**
     * Writes rarity, team and style from one packed int onto the egg in the given inventory slot.
     */
    private void stamp(ServerPlayer p, int slot, int encoded) {
        // Bits 0 to 3 hold rarity, bits 4 and 5 the side, and the rest the style. For example 147
        // gives rarity 147 & 15 = 3, side (147 >> 4) & 3 = 1 and style 147 >> 6 = 2.
        int rarity = encoded & 15;
        int side = (encoded >> 4) & 3;
        int style = encoded >> 6;
        // A negative encoded value is rejected outright, since its shifted style field would not
        // match a SummonStyle ordinal.
        if (slot < 0 || slot >= p.m_150109_().m_6643_()
                || rarity >= Rarity.values().length || side >= Side.values().length
                || style < 0 || style >= SummonStyle.values().length || encoded < 0) {
            say(p, "Invalid egg selection.");
            return;
        }
        ItemStack egg = p.m_150109_().m_8020_(slot);
        if (!(egg.m_41720_() instanceof SpawnEggItem)) {
            say(p, "Select a spawn egg from your own inventory.");
            return;
        }
        CompoundTag tag = egg.m_41698_(EGG_TAG);
        tag.m_128405_("rarity", rarity);
        tag.m_128405_("team", side);
        tag.m_128405_("style", style);
        p.m_150109_().m_6596_();
        p.f_36095_.m_38946_();
        say(p, "Egg set to " + Rarity.from(rarity).name() + " / " + Side.from(side).name()
                + ". Rarity changes the entrance, not combat stats.");
    }

    /**
     * Countdown counts as active, so rules, mode and arena changes are locked from the countdown
     * through the end of the fight.
     */
    private boolean active() {
        return phase.equals("running") || phase.equals("countdown");
    }

    /**
     * Resolves a client-sent entity int id in the arena level; ids from other levels or
     * non-fighters give null.
     */
    private Fighter fighterById(int id) {
        if (server == null) return null;
        ServerLevel level = arena.level(server);
        return level == null ? null : fighter(level.m_6815_(id));
    }

    // Side changes are a staging-only host action.
    private void reassign(ServerPlayer p, int id, int sideId) {
        // Moves a staged fighter to the other side, updating its persisted team, its spawn plan
        // (kept at its current anchor), its scoreboard team and its target. Duel refuses the move
        // when the destination side already has an alive fighter.
        if (!authority(p) || !phase.equals("staging") || tournament != null || sideId < 1 || sideId > 2) {
            say(p, "Reassign before the countdown, outside a tournament."); return;
        }
        Fighter chosen = fighterById(id);
        if (chosen == null || !alive(chosen)) { say(p, "Select a living staged participant."); return; }
        Side side = Side.from(sideId);
        if (chosen.side == side) return;
        if (mode == 0 && count(side, true) > 0) {
            say(p, "Duel allows one participant on each side. Choose Teams for larger rosters."); return;
        }
        chosen.side = side;
        chosen.mob.getPersistentData().m_128469_(FIGHTER_TAG).m_128405_("team", side.ordinal());
        if (chosen.plan != null) chosen.plan = chosen.plan.onSide(side, chosen.anchor);
        PlayerTeam assigned = side == Side.RED ? redTeam : blueTeam;
        if (assigned != null) chosen.mob.m_9236_().m_6188_().m_6546_(chosen.mob.m_20149_(), assigned);
        chosen.mob.m_6710_(null);
        dirtyRoster();
        message = chosen.name + " moved to " + side.name() + ".";
    }

    /**
     * Removes chosen fighters from the roster. Any active fight is cancelled first and any
     * tournament is dropped, since the bracket no longer matches the roster. Each removed fighter
     * is hidden from the result table and its plan is taken out of lastSetup; fighters whose
     * transfer fails stay in the roster and are counted as failed.
     */
    private void editRemoval(ServerPlayer p, List<Fighter> selected, boolean despawn) {
        if (arena.building()) { say(p, "Wait for arena preparation before editing the roster."); return; }
        if (selected.isEmpty()) { say(p, "No matching managed participants remain."); return; }
        if (active()) finish("cancelled");
        if (tournament != null) {
            tournament = null;
            tournamentSeeds.clear();
            tournamentAutoStart = false;
        }
        int removed = 0;
        int failed = 0;
        for (Fighter f : selected) {
            // Despawning always succeeds, and a mob that is already dead or removed needs no
            // transfer; only living mobs go through releaseParticipant.
            boolean success = despawn || !f.mob.m_6084_() || f.mob.m_213877_();
            if (despawn) f.mob.m_146870_(); else if (!success) success = releaseParticipant(p, f);
            if (!success) {
                failed++;
                continue;
            }
            fighters.remove(f.mob.m_20148_());
            hiddenResults.add(f.mob.m_20148_());
            removed++;
            // Matching by plan entry removes this fighter's seed even if its plan was copied or
            // moved to another side.
            if (f.plan != null) {
                // This edited result must not become an automatic rematch seed.
                lastSetup.removeIf(plan -> plan.entry.equals(f.plan.entry));
            }
        }
        dirtyRoster();
        message = removed + (despawn ? " participant(s) explicitly despawned."
                : " participant(s) released from the arena.")
                + (failed > 0 ? " " + failed + " refused safe dimension transfer; retained in the roster." : "");
    }

    /**
     * Undoes what addFighter changed: it removes the battle goals, applies native tuning, stops
     * navigation and targeting, zeroes motion and fall distance, and restores the flags, name and
     * name visibility captured when the fighter joined. The mob then leaves the battle team and
     * rejoins its original team if that team still exists.
     */
    private void restoreParticipant(Fighter f) {
        Mob mob = f.mob;
        mob.f_21346_.m_25363_(f.targetGoal);
        if (f.passiveGoal != null) mob.f_21345_.m_25363_(f.passiveGoal);
        FighterTuning.NATIVE.apply(mob);
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
        mob.m_6703_(null);
        mob.m_20256_(Vec3.f_82478_);
        mob.f_19789_ = 0.0F;
        mob.m_21557_(f.originalNoAi);
        mob.m_20331_(f.originalInvulnerable);
        mob.m_146915_(f.originalGlow);
        mob.m_6593_(f.originalName == null ? null : f.originalName.m_6881_());
        mob.m_20340_(f.originalNameVisible);
        mob.getPersistentData().m_128473_(FIGHTER_TAG);
        Scoreboard scoreboard = mob.m_9236_().m_6188_();
        scoreboard.m_83495_(mob.m_20149_());
        if (f.originalTeam != null) {
            PlayerTeam original = scoreboard.m_83489_(f.originalTeam);
            if (original != null) scoreboard.m_6546_(mob.m_20149_(), original);
        }
    }

    /**
     * Sends a living fighter out of the arena to the requesting player's saved return dimension,
     * or to the level from m_129783_ when that dimension is missing or is the arena itself. The
     * landing spot keeps the saved x and z and takes its height from the heightmap; if the
     * transfer fails, battle control is put back and false is returned.
     */
    private boolean releaseParticipant(ServerPlayer p, Fighter f) {
        // Riding or ridden entities are not transferred.
        Mob mob = f.mob;
        // Mobs with a passenger or a vehicle are refused before anything is changed.
        if (mob.m_20159_() || mob.m_20160_()) return false;
        ServerLevel destination = server.m_129783_();
        CompoundTag origin = p.getPersistentData().m_128469_(RETURN_TAG);
        // An unparsable dimension string gives a null id and leaves the default destination.
        ResourceLocation id = ResourceLocation.m_135820_(origin.m_128461_("dimension"));
        if (id != null) {
            ServerLevel saved = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            if (saved != null && !arena.isArena(saved)) destination = saved;
        }
        BlockPos anchor = destination.m_220360_();
        // With no saved return, or a non-finite x or z, the destination's spawn position is used
        // as the anchor.
        if (!origin.m_128456_() && Double.isFinite(origin.m_128459_("x")) && Double.isFinite(origin.m_128459_("z"))) {
            anchor = BlockPos.m_274561_(origin.m_128459_("x"), 0.0, origin.m_128459_("z"));
        }
        BlockPos ground = destination.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, anchor).m_7494_();
        // Height is clamped between one above the level's minimum and four below its maximum; a
        // ground height of 400 in a level whose maximum is 320 lands at 316.
        Vec3 at = new Vec3(ground.m_123341_() + 0.5, Math.max(destination.m_141937_() + 1,
                Math.min(destination.m_151558_() - 4, ground.m_123342_())), ground.m_123343_() + 0.5);
        // Restoration happens before the transfer so the mob arrives in the other level without
        // battle goals, team or fighter tag.
        restoreParticipant(f);
        try {
            // The teleporter supplies a fixed PortalInfo at the computed position with the mob's
            // current rotation and zero velocity.
            Entity moved = mob.changeDimension(destination, new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(Entity entity, ServerLevel target,
                        Function<ServerLevel, PortalInfo> unused) {
                    return new PortalInfo(at, Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
                }

                // The provided destination is already the landing position.
                @Override
                public Entity placeEntity(Entity entity, ServerLevel from, ServerLevel target,
                        float yaw, Function<Boolean, Entity> reposition) {
                    return reposition.apply(false);
                }
            });
            // Success needs a returned entity that is actually in the destination level; anything
            // else falls through to the recovery below.
            if (moved != null && moved.m_9236_() == destination) {
                moved.m_20256_(Vec3.f_82478_);
                moved.f_19789_ = 0.0F;
                return true;
            }
        } catch (RuntimeException error) {
            VSFights.LOG.warn("Creature refused safe roster release: {}", f.name, error);
        }
        // A mob removed during the failed attempt cannot be put back under control, so it is only
        // reported as failed.
        if (mob.m_213877_()) return false;
        // The transfer failed: put the creature back under arena control.
        f.tuning.apply(mob);
        mob.getPersistentData().m_128365_(FIGHTER_TAG, identity(f));
        mob.m_21557_(true);
        mob.m_20331_(true);
        mob.m_146915_(true);
        mob.m_20340_(false);
        mob.f_21346_.m_25352_(-1000, f.targetGoal);
        if (f.passiveGoal != null) mob.f_21345_.m_25352_(-900, f.passiveGoal);
        PlayerTeam team = f.side == Side.RED ? redTeam : blueTeam;
        if (team != null) mob.m_9236_().m_6188_().m_6546_(mob.m_20149_(), team);
        return false;
    }

    // Persisted on fighters so a reloaded entity can be matched to its round.
    private CompoundTag identity(Fighter f) {
        // Stores the current round, so the tag becomes stale as soon as clearMatch replaces the
        // round.
        CompoundTag identity = new CompoundTag();
        identity.m_128362_("round", round);
        identity.m_128405_("team", f.side.ordinal());
        identity.m_128405_("rarity", f.rarity.ordinal());
        return identity;
    }

    /**
     * Clears the match and starts an asynchronous arena build. The round captured after clearMatch
     * lets the completion callback ignore itself if another clearMatch has replaced the round by
     * the time the build finishes.
     */
    private void prepare(ServerPlayer p, ArenaSize size, boolean destructive,
            List<SpawnPlan> selections, boolean autoStart) {
        if (host == null) host = p.m_20148_();
        clearMatch();
        phase = "building";
        message = "Building the stadium...";
        tournamentAutoStart = autoStart;
        // round here is already the fresh value set by clearMatch above.
        UUID preparation = round;
        try {
            arena.prepare(server, size, destructive, level -> {
                if (!round.equals(preparation)) return;
                stagePrepared(level, selections, autoStart, true);
                sync();
            });
        } catch (RuntimeException error) {
            // A build that throws at once returns the manager to idle with a message naming the
            // exception type.
            VSFights.LOG.error("VS arena could not prepare", error);
            phase = "idle";
            tournamentAutoStart = false;
            message = "Arena could not prepare: " + error.getClass().getSimpleName()
                    + ". Try Build Arena again.";
            sync();
        }
    }

    // Stages a new round in the already built arena without rebuilding it.
    private void reuseArena(ServerPlayer p, List<SpawnPlan> selections, boolean autoStart) {
        // Needs a finished, idle arena level; otherwise the player is told to prepare one and
        // nothing is cleared.
        if (!arena.ready() || arena.building()) {
            say(p, "Prepare an arena first.");
            return;
        }
        if (host == null) host = p.m_20148_();
        clearMatch();
        stagePrepared(arena.level(server), selections, autoStart, false);
    }

    /**
     * Turns a built arena into a staging round: fresh scoreboard teams, forced chunks, the host
     * moved in when asked or when outside, and one reveal per saved selection at its clamped
     * position with a duration taken from the rules for its rarity and style.
     */
    private void stagePrepared(ServerLevel level, List<SpawnPlan> selections,
            boolean autoStart, boolean moveHost) {
        phase = "staging";
        tournamentAutoStart = autoStart;
        message = "Ready for the next fight. Throw eggs onto RED/BLUE, then use the green Start control.";
        makeTeams(level);
        forceArena(level);
        ServerPlayer owner = server.m_6846_().m_11259_(host);
        // After a rebuild the host is always brought in; on reuse only a host who is outside the
        // arena is moved.
        if (owner != null && (moveHost || !arena.isArena(owner.m_9236_()))) {
            join(owner);
        }
        // The new round's state goes out first, so clients clear old effects before the reveals begin.
        if (!selections.isEmpty()) sync();
        for (SpawnPlan selected : selections) {
            // Saved positions are clamped, so plans recorded in a larger arena still land inside a
            // smaller one.
            Vec3 position = arena.clamp(selected.at);
            // Queued selections are not refundable, so a failed opening gives nothing back.
            int duration = rules().revealTicks(selected.rarity, selected.style);
            reveals.add(new Reveal(selected.egg.m_255036_(1), selected.owner, selected.side,
                    selected.rarity, selected.style, position, now + duration, false));
            VsNetwork.sendSummon(level, position, selected.rarity, selected.style, duration);
        }
    }

    /**
     * Checks whether eggs may be added now. After an ordinary result, only a player with authority
     * may throw; that throw clears the arena and starts a fresh staging round before the final
     * check.
     */
    private boolean readyForEgg(ServerPlayer owner) {
        // Tournament results are excluded, since the bracket controls which fighters take part
        // next.
        if (phase.equals("finished") && tournament == null && arena.ready() && !arena.building()) {
            // Ordinary eggs after a result restart a cleared arena instead of
            // reviving the archived fighters, but only the host may trigger it.
            if (!authority(owner)) {
                say(owner, "The host can throw the first egg to begin the next round.");
                return false;
            }
            // Reuses the built arena, so this throw lands in a new round; the caller rechecks the
            // phase right after.
            reuseArena(owner, List.of(), false);
        }
        return phase.equals("staging") && arena.ready() && !arena.building() && tournament == null;
    }

    /**
     * Records rematch plans, resets result fields and either enters the countdown or releases
     * fighters at once.
     */
    private void startFight() {
        // Only initial fighters are recorded; summoned vexes are marked non-initial in joined()
        // and are not replayed.
        lastSetup = new ArrayList<>();
        boolean safe = true;
        for (Fighter f : fighters.values()) {
            if (!f.initial) continue;
            if (f.plan == null) safe = false; else lastSetup.add(f.plan.copy());
        }
        // One initial fighter without a plan empties the whole list, which turns rematch off
        // rather than replaying a partial roster.
        if (!safe) lastSetup.clear();
        battleTicks = 0;
        winner = "";
        winnerName = "";
        finishedRoster = null;
        retired = false;
        endCandidateAt = -1;
        resultId = "";
        // introSeconds times 20 ticks per second; for example 3 seconds gives a 60-tick countdown.
        countdown = rules().intro ? rules().introSeconds * 20 : 0;
        if (countdown > 0) {
            phase = "countdown";
            dirtyRoster();
            message = "RED VS BLUE \u2014 countdown. Host can skip.";
            sync();
        } else {
            releaseFighters();
        }
    }

    /**
     * Rechecks that both sides still have an alive fighter, since the countdown may have lost
     * some. It then gives each alive fighter back the flags captured when it joined and picks its
     * first target.
     */
    private void releaseFighters() {
        if (count(Side.RED, true) == 0 || count(Side.BLUE, true) == 0) {
            finish("no_contest");
            return;
        }
        phase = "running";
        countdown = 0;
        battleTicks = 0;
        message = "FIGHT!";
        dirtyRoster();
        // Only fighters alive() accepts are released; archived or knocked-out ones stay as they
        // are.
        for (Fighter f : fighters.values()) if (alive(f)) {
            f.mob.m_21557_(f.originalNoAi);
            f.mob.m_20331_(f.originalInvulnerable);
            // dirtyRoster above reset the grid timer, so the first nearestOpponent call here
            // rebuilds the grids for everyone.
            f.mob.m_6710_(nearestOpponent(f.mob));
        }
        sync();
    }

    /**
     * Converts a staged roster into a knockout bracket of 4, 8 or 16 entrants and launches the
     * first pair.
     */
    private void beginTournament(ServerPlayer p, int size) {
        if (!authority(p) || !phase.equals("staging")
                || !eggs.isEmpty() || !reveals.isEmpty() || tournament != null) {
            say(p, "Stage a fresh roster before creating a tournament.");
            return;
        }
        // Sizes other than 4, 8 and 16 are refused.
        if (size != 4 && size != 8 && size != 16) {
            say(p, "Choose 4, 8 or 16 tournament entrants.");
            return;
        }
        // Only alive initial fighters count, and each must have a plan so it can be respawned for
        // every match it reaches.
        List<Fighter> roster = fighters.values().stream()
                .filter(f -> f.initial && alive(f)).toList();
        if (roster.size() != size || roster.stream().anyMatch(f -> f.plan == null)) {
            say(p, "A tournament needs exactly " + size
                    + " fighters summoned from valid spawn eggs. Use Teams while staging.");
            return;
        }
        List<String> names = new ArrayList<>();
        tournamentSeeds.clear();
        // Seeds are numbered from 1 in summon order, and the bracket names carry the same number,
        // for example "#1 Zombie".
        for (int i = 0; i < roster.size(); i++) {
            Fighter f = roster.get(i);
            names.add("#" + (i + 1) + " " + f.name);
            tournamentSeeds.put(i + 1, f.plan.copy());
        }
        tournament = new TournamentBracket(names);
        // Tournament matches are always duels.
        mode = 0;
        prepareTournamentPair(p);
    }

    /**
     * Respawns the two seeds the bracket names for its next match, red at RED's team spawn and
     * blue at BLUE's. The auto-start flag lets the tick start the fight once both reveals have
     * opened.
     */
    private void prepareTournamentPair(ServerPlayer p) {
        if (tournament == null || tournament.finished()) return;
        SpawnPlan red = tournamentSeeds.get(tournament.redSeed());
        SpawnPlan blue = tournamentSeeds.get(tournament.blueSeed());
        // A seed with no stored plan ends the match as no contest instead of staging an incomplete
        // pair.
        if (red == null || blue == null) {
            finish("no_contest");
            return;
        }
        List<SpawnPlan> pair = List.of(red.onSide(Side.RED, teamSpawn(Side.RED)),
                blue.onSide(Side.BLUE, teamSpawn(Side.BLUE)));
        // A ready arena is reused; otherwise it is rebuilt with the same size and destructible
        // setting.
        if (arena.ready()) reuseArena(p, pair, true);
        else prepare(p, arena.size(), arena.destructible(), pair, true);
    }

    /**
     * Teleports a player to the arena spawn and hands out controls, plus tuning tools for players
     * with authority.
     */
    private void join(ServerPlayer p) {
        ServerLevel level = arena.level(p.f_8924_);
        if (level == null) return;
        // The return point is saved only when entering from outside, so moving around inside never
        // overwrites it.
        if (!arena.isArena(p.m_9236_())) saveReturn(p);
        BlockPos at = arena.spawn();
        p.m_8999_(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 15.0F);
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0.0F;
        VsContent.giveControls(p);
        // Only players with authority get tuning tools.
        if (authority(p)) VsContent.giveTuningTools(p);
        message = phase.equals("running")
                ? "Watch the fight. Use the red Stop control to end it and stage the next round."
                : "Throw eggs: RED floor = RED team, BLUE floor = BLUE team. Green control starts the fight.";
    }

    /**
     * Writes the return compound only when none exists yet.
     */
    private void saveReturn(ServerPlayer p) {
        // Tag type 10 means a compound is already stored.
        if (p.getPersistentData().m_128425_(RETURN_TAG, 10)) return;
        CompoundTag t = new CompoundTag();
        t.m_128359_("dimension", p.m_9236_().m_46472_().m_135782_().toString());
        t.m_128347_("x", p.m_20185_());
        t.m_128347_("y", p.m_20186_());
        t.m_128347_("z", p.m_20189_());
        t.m_128350_("yaw", p.m_146908_());
        t.m_128350_("pitch", p.m_146909_());
        p.getPersistentData().m_128365_(RETURN_TAG, t);
    }

    /**
     * Sends a player back to the saved return point and deletes it. A missing level falls back to
     * the level from m_129783_, and non-finite coordinates fall back to that level's spawn. A
     * player inside the arena with no saved point goes to the spawn of the m_129783_ level.
     */
    public void leave(ServerPlayer p) {
        CompoundTag t = p.getPersistentData().m_128469_(RETURN_TAG);
        // An empty compound means nothing was saved.
        if (!t.m_128456_()) {
            ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("dimension"));
            ServerLevel dest = id == null ? null : p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            if (dest == null) dest = p.f_8924_.m_129783_();
            double x = t.m_128459_("x"), y = t.m_128459_("y"), z = t.m_128459_("z");
            // One non-finite coordinate replaces all three with the spawn position, keeping the
            // saved rotation.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                BlockPos spawn = dest.m_220360_();
                x = spawn.m_123341_() + 0.5; y = spawn.m_123342_(); z = spawn.m_123343_() + 0.5;
            }
            p.m_8999_(dest, x, y, z, t.m_128457_("yaw"), t.m_128457_("pitch"));
            p.getPersistentData().m_128473_(RETURN_TAG);
        } else if (arena.isArena(p.m_9236_())) {
            // Without a saved point the current rotation is kept.
            BlockPos at = p.f_8924_.m_129783_().m_220360_();
            p.m_8999_(p.f_8924_.m_129783_(), at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                    p.m_146908_(), p.m_146909_());
        }
        p.f_19789_ = 0.0F;
        p.m_20256_(Vec3.f_82478_);
        VsNetwork.sendState(p, state(p));
    }

    /**
     * Launches a battle egg from the held stack. It returns false when the item, level, player,
     * phase, throttle, capacity or spawn rules refuse, leaving the stack untouched in each case.
     */
    public boolean throwEgg(ServerPlayer owner, InteractionHand hand) {
        server = owner.f_8924_;
        ItemStack held = owner.m_21120_(hand);
        if (held.m_41619_() || !(held.m_41720_() instanceof SpawnEggItem)
                || !arena.isArena(owner.m_9236_()) || !owner.m_6084_() || owner.m_213877_()) return false;
        if (!readyForEgg(owner)) {
            say(owner, "Eggs can only be placed while preparing an ordinary fight. The host can throw again after its result.");
            return false;
        }
        // Four-tick throttle: with a last throw at tick 100, tick 103 is refused (100 > 99) and
        // tick 104 is allowed; the -100 default always allows a first throw.
        if (throwThrottle.getOrDefault(owner.m_20148_(), -100) > now - 4) return false;
        if (!capacity(owner)) return false;
        // Detach a single egg from the held stack.
        ItemStack payload = held.m_255036_(1);
        // An egg without its own choices carries a copy of the thrower's defaults, so later
        // default changes do not affect eggs already thrown.
        if (!payload.m_41784_().m_128425_(EGG_TAG, 10)) {
            CompoundTag choices = defaults(owner).m_6426_();
            payload.m_41784_().m_128365_(EGG_TAG, choices);
        }
        // When f_35937_ is set, the held stack is not shrunk and a failed egg is not refunded.
        boolean refundable = !owner.m_150110_().f_35937_;
        BattleEggProjectile egg = new BattleEggProjectile(owner.m_9236_(), owner, payload, round, refundable);
        egg.m_37251_(owner, owner.m_146909_(), owner.m_146908_(), 0.0F, 1.25F, 0.15F);
        // If the level refuses the entity, false is returned before the egg is tracked or the
        // stack shrinks.
        if (!owner.m_284548_().m_7967_(egg)) {
            return false;
        }
        eggs.put(egg.m_19879_(), egg);
        throwThrottle.put(owner.m_20148_(), now);
        // The stack shrinks only after the projectile exists, so a refused spawn costs nothing.
        if (refundable) held.m_41774_(1);
        sync();
        return true;
    }

    /**
     * Counts alive staged fighters on both sides plus eggs in flight and openings not yet done.
     */
    private int pendingParticipants() {
        return count(Side.RED, true) + count(Side.BLUE, true) + eggs.size() + reveals.size();
    }

    /**
     * Refuses new participants once the hard limit is reached; a hard limit of 0 means no cap. p
     * may be null for summons, which are refused without a message.
     */
    private boolean capacity(ServerPlayer p) {
        int count = pendingParticipants();
        // For example, with hardLimit 20 and 20 pending the 21st egg is refused.
        if (rules().hardLimit > 0 && count >= rules().hardLimit) {
            if (p != null) say(p, "The host-configured optional hard safety limit was reached. Increase it or set it to 0 for no Teams cap.");
            return false;
        }
        warnRosterSize(p, count);
        return true;
    }

    /**
     * The soft warning is shown at most once per player per match, because warnedPlayers.add
     * returns false on repeats.
     */
    private void warnRosterSize(ServerPlayer p, int count) {
        if (p != null && rules().softWarnings && count >= rules().softThreshold
                && warnedPlayers.add(p.m_20148_())) {
            say(p, "Large roster warning: " + count + " fighters. AI, effects and networking depend on your hardware and installed mods.");
        }
    }

    /**
     * Host action that queues one egg from an inventory slot directly at the chosen side's team
     * spawn, skipping the throw.
     */
    private void addFromInventory(ServerPlayer owner, int slot, int sideId) {
        if (!authority(owner) || sideId < 1 || sideId > 2
                || slot < 0 || slot >= owner.m_150109_().m_6643_()) {
            say(owner, "Only the host can add a real inventory egg to a prepared ordinary battle.");
            return;
        }
        ItemStack held = owner.m_150109_().m_8020_(slot);
        if (!(held.m_41720_() instanceof SpawnEggItem) || held.m_41619_()) {
            say(owner, "Choose a spawn egg in your own inventory.");
            return;
        }
        if (!readyForEgg(owner)) {
            say(owner, "Wait for the ordinary fight to finish before adding a new egg.");
            return;
        }
        if (throwThrottle.getOrDefault(owner.m_20148_(), -100) > now - 4) return;
        if (!capacity(owner)) return;
        ItemStack payload = held.m_255036_(1);
        if (!payload.m_41784_().m_128425_(EGG_TAG, 10)) {
            payload.m_41784_().m_128365_(EGG_TAG, defaults(owner).m_6426_());
        }
        boolean refundable = !owner.m_150110_().f_35937_;
        // The side is passed explicitly, so the impact position does not decide the team; a
        // refusal returns before throttle or stack change.
        if (!queueEgg(owner, payload, teamSpawn(Side.from(sideId)), Side.from(sideId), refundable)) {
            return;
        }
        throwThrottle.put(owner.m_20148_(), now);
        // The same refundable rule as throwing: the stack shrinks only when f_35937_ is not set.
        if (refundable) held.m_41774_(1);
        owner.m_150109_().m_6596_();
        owner.f_36095_.m_38946_();
        sync();
    }

    // Validates every order before any inventory stack is consumed.
    void addBatch(ServerPlayer owner, UUID roundId, List<EggOrder> orders) {
        // Refuses the whole batch unless the sender is on this server with authority, alive in the
        // arena, on the current round, outside a tournament, with a ready arena in staging or
        // finished, 1 to MAX_SLOTS orders, and outside the 4-tick throttle.
        if (server != owner.f_8924_ || !authority(owner) || !owner.m_6084_()
                || !arena.isArena(owner.m_9236_()) || !round.equals(roundId)
                || tournament != null || !arena.ready() || arena.building()
                || (!phase.equals("staging") && !phase.equals("finished"))
                || orders.isEmpty() || orders.size() > EggOrder.MAX_SLOTS
                || throwThrottle.getOrDefault(owner.m_20148_(), -100) > now - 4) {
            directorMessage(owner, "batch_unavailable"); return;
        }
        // Each inventory slot may appear in one order only, so two orders cannot draw on the same
        // stack.
        Set<Integer> slots = new HashSet<>();
        // Indexed by side id 1 (red) and 2 (blue); index 0 stays unused.
        int[] amount = new int[3];
        int total = 0;
        int duration = 0;
        boolean survival = !owner.m_150110_().f_35937_;
        for (EggOrder order : orders) {
            int slot = order.slot();
            // Each order needs side 1 or 2, count 1 to 64, in-range rarity and style, and valid
            // tuning.
            if (slot < 0 || slot >= owner.m_150109_().m_6643_() || !slots.add(slot)
                    || order.side() < 1 || order.side() > 2 || order.count() < 1 || order.count() > 64
                    || order.rarity() < 0 || order.rarity() >= Rarity.values().length
                    || order.style() < 0 || order.style() >= SummonStyle.values().length
                    || !order.tuning().valid()) {
                directorMessage(owner, "batch_invalid"); return;
            }
            // The slot must still hold a spawn egg whose fingerprint matches the order. When
            // f_35937_ is not set it must also hold at least count items; otherwise count items
            // are never taken.
            ItemStack stack = owner.m_150109_().m_8020_(slot);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof SpawnEggItem)
                    || EggOrder.fingerprint(stack) != order.fingerprint()
                    || (survival && stack.m_41613_() < order.count())) {
                directorMessage(owner, "batch_inventory"); return;
            }
            total += order.count();
            amount[order.side()] += order.count();
            // The batch uses the longest reveal time of its orders, so all its fighters open on
            // the same tick.
            duration = Math.max(duration, rules().revealTicks(Rarity.from(order.rarity()), order.style()));
        }
        // From a finished result the arena is cleared before queuing, so existing participants
        // count as zero.
        boolean nextRound = phase.equals("finished");
        int existing = nextRound ? 0 : pendingParticipants();
        // The batch total is capped by MAX_FIGHTERS, and existing plus new must fit under a
        // nonzero hard limit.
        if (total > EggOrder.MAX_FIGHTERS || rules().hardLimit > 0
                && existing + total > rules().hardLimit) {
            directorMessage(owner, "batch_limit"); return;
        }
        // In Duel each side may hold at most one fighter including those already staged, and no
        // loose eggs may be in flight unless a new round is about to start.
        if (mode == 0 && (amount[1] + (nextRound ? 0 : occupied(Side.RED)) > 1
                || amount[2] + (nextRound ? 0 : occupied(Side.BLUE)) > 1
                || !nextRound && !eggs.isEmpty())) {
            directorMessage(owner, "batch_duel"); return;
        }
        // May clear a finished arena into a new staging round; if it refuses, it has already told
        // the player why.
        if (!readyForEgg(owner)) return;
        // Formation slots continue after the fighters and reveals already on each side, so new
        // arrivals do not land on occupied spots.
        int[] index = {0, occupied(Side.RED), occupied(Side.BLUE)};
        for (EggOrder order : orders) {
            ItemStack stack = owner.m_150109_().m_8020_(order.slot());
            // One egg split from the stack becomes the refund item for this order's reveals, while
            // a copy carries the edited choices.
            ItemStack original = stack.m_255036_(1);
            // The copy gets rarity, style, team and tuning written into its tag before spawning.
            ItemStack payload = original.m_41777_();
            CompoundTag choices = payload.m_41698_(EGG_TAG);
            choices.m_128405_("rarity", order.rarity());
            choices.m_128405_("style", order.style());
            choices.m_128405_("team", order.side());
            order.tuning().saveToEgg(payload);
            Side side = Side.from(order.side());
            Rarity rarity = Rarity.from(order.rarity());
            for (int i = 0; i < order.count(); i++) {
                // Each fighter in the order takes the next formation slot of its side.
                Vec3 at = formation(side, index[order.side()]++);
                reveals.add(new Reveal(payload.m_41777_(), owner.m_20148_(), side, rarity,
                        order.style(), at, now + duration, survival, original));
                VsNetwork.sendSummon(arena.level(server), at, rarity, order.style(), duration);
            }
            // Stacks are consumed only now, after every order has passed validation.
            if (survival) stack.m_41774_(order.count());
        }
        throwThrottle.put(owner.m_20148_(), now);
        owner.m_150109_().m_6596_();
        owner.f_36095_.m_38946_();
        directorMessage(owner, "batch_queued", total);
        warnRosterSize(owner, existing + total);
        sync();
    }

    /**
     * Alive staged fighters of a side plus reveals still opening for it.
     */
    private int occupied(Side side) {
        return count(side, true) + (int) reveals.stream()
                .filter(reveal -> reveal.side == side).count();
    }

    // Places the index-th fighter of a side in rows fanning out from the center line.
    private Vec3 formation(Side side, int index) {
        // Rows run along z and columns along x. rows works out to half - 2 and columns to (half -
        // 2)/2, so with half 16 there are 14 rows and 7 columns per side.
        int rows = (arena.size().half * 2 - 4) / 2;
        int columns = (arena.size().half - 2) / 2;
        int row = index % rows;
        int column = (index / rows) % columns;
        // Rows alternate around the center line: row 0 at z 0.5, row 1 at 2.5, row 2 at -1.5, row
        // 3 at 4.5, row 4 at -3.5.
        double z = row == 0 ? 0.5 : 0.5 + (row % 2 == 1 ? 1 : -1) * ((row + 1) / 2) * 2.0;
        // Columns step 2 blocks outward from x ±2.5. With half 16, index 15 lands in row 1, column
        // 1, which is x -4.5, z 2.5 for RED; after rows times columns slots the pattern wraps.
        double x = (side == Side.RED ? -1 : 1) * (2.5 + column * 2.0);
        return arena.clamp(new Vec3(x, 65.0, z));
    }

    void tuneFighter(ServerPlayer player, UUID roundId, int id, UUID fighterId,
            FighterTuning tuning) {
        Fighter fighter = fighterById(id);
        // The int id and UUID must name the same fighter and the round must match, so a request
        // from a stale roster view is refused.
        if (fighter == null || !fighter.mob.m_20148_().equals(fighterId) || !round.equals(roundId)
                || !tuning.valid() || !canTune(player, fighter)) {
            directorMessage(player, "tune_unavailable"); return;
        }
        applyTuning(fighter, tuning);
        directorMessage(player, "tuned", fighter.name, Math.round(fighter.mob.m_21233_()),
                tuning.power(), tuning.scale());
        sync();
    }

    /**
     * The tuning item uses this to decide whether the looked-at entity can be adjusted.
     */
    boolean isTuningTarget(ServerPlayer player, Entity entity) {
        return canTune(player, fighter(entity));
    }

    /**
     * Tuning needs a living fighter in the player's own level, the arena, a player with authority
     * on this server, and staging, countdown or running.
     */
    private boolean canTune(ServerPlayer player, Fighter fighter) {
        return fighter != null && alive(fighter) && player.m_6084_() && player.f_8924_ == server
                && authority(player) && fighter.mob.m_9236_() == player.m_9236_()
                && arena.isArena(player.m_9236_())
                && (phase.equals("staging") || active());
    }

    // Applies one tool step to the fighter under the crosshair.
    void adjustWithTool(ServerPlayer player, Entity entity, FighterControlItem.Stat stat,
            boolean lower) {
        // One click changes a single stat by one step and then goes through tuneFighter, so the
        // same validation applies.
        Fighter fighter = fighter(entity);
        if (!canTune(player, fighter)) {
            directorMessage(player, "tune_unavailable");
            return;
        }
        FighterTuning current = fighter.tuning;
        int step = lower ? -1 : 1;
        switch (stat) {
            // Health scales current max by 25 percent per step, rounded and clamped to 1..MAX_HP;
            // max 20 becomes 25 when raised and 15 when lowered.
            case HEALTH -> current = new FighterTuning(Mth.m_14045_(Math.round(
                    fighter.mob.m_21233_() * (1.0F + step * 0.25F)), 1, FighterTuning.MAX_HP),
                    current.power(), current.scale());
            // Power moves in steps of 25 within 10..500; the default 100 becomes 125.
            case POWER -> current = new FighterTuning(current.maxHealth(),
                    Mth.m_14045_(current.power() + step * 25, 10, 500), current.scale());
            // Scale moves in steps of 10 within 25..300.
            case SCALE -> current = new FighterTuning(current.maxHealth(), current.power(),
                    Mth.m_14045_(current.scale() + step * 10, 25, 300));
            case PULSE -> { pulseHealth(player, fighter, lower); return; }
            default -> {
            }
        }
        // The fighter is re-resolved by its int id and UUID, with the current round passed in.
        tuneFighter(player, round, entity.m_19879_(), entity.m_20148_(), current);
    }

    // A health pulse changes current health only, never the tuned max health.
    private void pulseHealth(ServerPlayer player, Fighter fighter, boolean heal) {
        // Refuses when max or current health is not finite, or max is not positive.
        Mob mob = fighter.mob;
        float max = mob.m_21233_();
        float previous = mob.m_21223_();
        if (!Float.isFinite(max) || max <= 0.0F || !Float.isFinite(previous)) {
            directorMessage(player, "tune_unavailable");
            return;
        }
        // Each pulse moves 5 percent of max: 1.0 for max 20.
        float amount = max / 20.0F;
        // Outside a running match the pulse never drops below the knockout threshold.
        float floor = phase.equals("running") ? 0.0F : max / 100.0F;
        // A hit never raises health: at max 20 outside a fight with 0.1 health the floor is 0.2,
        // and min(0.1, max(0.2, -0.9)) keeps 0.1. A heal is capped at max.
        float next = heal ? Math.min(max, previous + amount) : Math.min(previous, Math.max(floor, previous - amount));
        // Particles, roster refresh and sync happen only when health actually changed; the message
        // is sent either way.
        if (previous != next) {
            mob.m_21153_(next);
            player.m_284548_().m_8767_(heal ? ParticleTypes.f_123750_ : ParticleTypes.f_123798_,
                    mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.7, mob.m_20189_(),
                    6, 0.3, 0.25, 0.3, 0.08);
            dirtyRoster();
            sync();
        }
        directorMessage(player, heal ? "pulse_heal" : "pulse_hit", fighter.name,
                String.format(Locale.ROOT, "%.2f", mob.m_21223_()),
                String.format(Locale.ROOT, "%.2f", max));
    }

    /**
     * Applies tuning to the mob, stores it on the fighter and writes it into the plan's egg.
     */
    private void applyTuning(Fighter fighter, FighterTuning tuning) {
        tuning.apply(fighter.mob);
        fighter.tuning = tuning;
        if (fighter.plan != null) {
            tuning.saveToEgg(fighter.plan.egg);
            // Replaces the matching lastSetup entry with a fresh copy so a rematch respawns with
            // the new tuning.
            lastSetup.replaceAll(plan -> plan.entry.equals(fighter.plan.entry) ? fighter.plan.copy() : plan);
        }
        dirtyRoster();
    }

    /**
     * Sends a translatable message whose key is prefixed with message.vsfights.
     */
    private void directorMessage(ServerPlayer player, String key, Object... arguments) {
        player.m_5661_(Component.m_237110_("message.vsfights." + key,
                arguments), true);
    }

    /**
     * Called when a thrown egg lands. Whatever happens next, the egg stops counting as pending.
     */
    public void landEgg(BattleEggProjectile projectile, Vec3 impact, ServerPlayer owner,
            ItemStack egg, UUID roundId, boolean refundable) {
        eggs.remove(projectile.m_19879_());
        // Eggs from another round, landing outside the arena, with a missing owner or in another
        // level are refunded at the projectile's position.
        if (!acceptsRound(roundId) || !arena.contains(impact) || owner == null
                || projectile.m_9236_() != arena.level(server)) {
            refund(owner, egg, refundable, projectile.m_20182_());
            return;
        }
        // A refused queue, for example over capacity or a full Duel side, refunds at the impact
        // point.
        if (!queueEgg(owner, egg, impact, Side.AUTO, refundable)) refund(owner, egg, refundable, impact);
        sync();
    }

    /**
     * Adds one reveal for an egg. With AUTO the side follows the impact: x < 0 is RED and x ≥ 0 is
     * BLUE, so x = -0.2 goes RED and x = 0 goes BLUE.
     */
    private boolean queueEgg(ServerPlayer owner, ItemStack egg, Vec3 impact, Side override,
            boolean refundable) {
        // Capacity is checked again, because other eggs may have landed since the throw.
        if (!(egg.m_41720_() instanceof SpawnEggItem) || !capacity(owner)) return false;
        CompoundTag choices = egg.m_41784_().m_128469_(EGG_TAG);
        Side side = override == Side.AUTO ? (impact.f_82479_ < 0.0 ? Side.RED : Side.BLUE) : override;
        Rarity rarity = Rarity.from(choices.m_128451_("rarity"));
        // Duel counts reveals still opening too, so two eggs landing on one side cannot both be
        // accepted.
        if (mode == 0 && occupied(side) >= 1) {
            say(owner, "Duel allows one fighter per side. Choose Teams for an expanded roster.");
            return false;
        }
        // The spawn point is raised to at least y 65, so an egg that lands low spawns at y 65.
        Vec3 feet = new Vec3(impact.f_82479_, Math.max(65.0, impact.f_82480_ + 0.05), impact.f_82481_);
        int style = SummonStyle.from(choices.m_128451_("style")).ordinal();
        int duration = rules().revealTicks(rarity, style);
        reveals.add(new Reveal(egg.m_255036_(1), owner.m_20148_(), side, rarity,
                style, feet, now + duration, refundable));
        VsNetwork.sendSummon(arena.level(server), feet, rarity, style, duration);
        return true;
    }

    /**
     * The egg is dropped from tracking and, if refundable, returned.
     */
    public void cancelEgg(BattleEggProjectile egg, ServerPlayer owner, ItemStack payload,
            UUID roundId, boolean refundable) {
        eggs.remove(egg.m_19879_());
        refund(owner, payload, refundable, egg.m_20182_());
    }

    /**
     * Refundable eggs go back to a living owner's inventory, falling back to m_36176_ when
     * insertion fails. Without such an owner a single egg is dropped as an item at the arena
     * center, y 65.
     */
    private void refund(ServerPlayer owner, ItemStack egg, boolean refundable, Vec3 position) {
        if (!refundable) return;
        ItemStack returned = egg.m_255036_(1);
        if (owner == null || !owner.m_6084_() || owner.m_213877_()) {
            if (server != null && arena.level(server) != null) {
                ItemEntity drop = new ItemEntity(arena.level(server), 0.5, 65.0, 0.5, returned);
                arena.level(server).m_7967_(drop);
            }
            return;
        }
        if (!owner.m_150109_().m_36054_(returned)) owner.m_36176_(returned, false);
        owner.f_36095_.m_38946_();
    }

    /**
     * Spawns the creature for a due reveal. Outside staging, or when the stack is not a spawn egg,
     * it refunds instead.
     */
    private void reveal(Reveal opening) {
        ServerPlayer owner = server.m_6846_().m_11259_(opening.owner);
        if (!phase.equals("staging") || !(opening.egg.m_41720_() instanceof SpawnEggItem egg)) {
            refund(owner, opening.refundEgg, opening.refundable, opening.at); return;
        }
        ServerLevel level = arena.level(server);
        Entity created = null;
        try {
            // The entity type comes from the egg's own tag, so custom egg data is kept.
            created = egg.m_43228_(opening.egg.m_41783_())
                    .m_20592_(level, opening.egg, owner, BlockPos.m_274446_(opening.at),
                            MobSpawnType.SPAWN_EGG, false, false);
            // Only Mob instances can fight; anything else is discarded and refunded.
            if (created instanceof Mob mob) {
                addFighter(mob, opening.side, opening.rarity);
                Fighter added = fighter(mob);
                // Each spawned fighter gets a new entry UUID; lastSetup and tuning updates match
                // plans by it.
                added.plan = new SpawnPlan(UUID.randomUUID(), opening.egg.m_255036_(1),
                        opening.owner, opening.side, opening.rarity, opening.style, opening.at);
                applyTuning(added, FighterTuning.fromEgg(opening.egg));
            } else {
                // A non-mob that did spawn is removed again before the refund.
                if (created != null) created.m_146870_();
                refund(owner, opening.refundEgg, opening.refundable, opening.at);
                if (owner != null) say(owner, "That entity does not expose Minecraft Mob AI and cannot join a VS fight.");
            }
        } catch (RuntimeException error) {
            // A failure after spawning removes the partial fighter so it never stays in the
            // roster.
            if (created != null) { fighters.remove(created.m_20148_()); created.m_146870_(); dirtyRoster(); }
            refund(owner, opening.refundEgg, opening.refundable, opening.at);
            VSFights.LOG.error("Cannot initialize VS fighter {}", egg.m_43228_(opening.egg.m_41783_()), error);
            if (owner != null) say(owner, "This creature could not initialize. Its egg was returned.");
        }
    }

    /**
     * Registers a mob as a fighter. Originals are captured before the mob is changed, and the mob
     * is then held invulnerable with its AI flag set, tagged, glowing, name hidden and placed on
     * its side's team with the battle goals.
     */
    private void addFighter(Mob mob, Side side, Rarity rarity) {
        // A mob already registered is left as it is.
        if (fighters.containsKey(mob.m_20148_())) return;
        // Fighters that appear outside the arena are moved to their team's side.
        if (!arena.contains(mob.m_20182_())) {
            Vec3 safe = teamSpawn(side);
            mob.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        }
        // The Fighter constructor reads glow, custom name, name visibility and team, so it must
        // run before the lines below change them.
        Fighter f = new Fighter(mob, side, rarity, mob.m_20182_(), mob.m_21525_(),
                mob.m_20147_(), hasAttackGoal(mob));
        fighters.put(mob.m_20148_(), f);
        mob.m_21530_();
        mob.m_21557_(true);
        mob.m_20331_(true);
        mob.m_6710_(null);
        mob.m_20256_(Vec3.f_82478_);
        // The persisted identity lets joined() reject this mob if it reloads after its round has
        // ended.
        mob.getPersistentData().m_128365_(FIGHTER_TAG, identity(f));
        mob.m_146915_(true);
        PlayerTeam team = side == Side.RED ? redTeam : blueTeam;
        if (team != null) mob.m_9236_().m_6188_().m_6546_(mob.m_20149_(), team);
        mob.m_20340_(false);
        // Every fighter gets the shared target goal; the passive goal is added only when
        // hasAttackGoal found nothing.
        f.targetGoal = new BattleTargetGoal(this, mob);
        mob.f_21346_.m_25352_(-1000, f.targetGoal);
        // Mobs without an attack goal of their own get a simple melee fallback.
        if (!f.nativeAttack) {
            f.passiveGoal = new PassiveBattleGoal(this, mob);
            mob.f_21345_.m_25352_(-900, f.passiveGoal);
        }
        dirtyRoster();
    }

    /**
     * Judges a mob's goals by lowercase class-name fragments such as attack, ranged, bow or shoot;
     * a match means it has its own way to fight.
     */
    private static boolean hasAttackGoal(Mob mob) {
        return mob.f_21345_.m_148105_().stream().anyMatch(w -> {
            String name = w.m_26015_().getClass().getSimpleName().toLowerCase(Locale.ROOT);
            return name.contains("attack") || name.contains("ranged") || name.contains("bow")
                    || name.contains("swell") || name.contains("crossbow")
                    || name.contains("shoot") || name.contains("spell");
        });
    }

    /**
     * Team spawn x is ±max(3, half × 0.45) at y 65, z 0.5; half 16 gives ±7.2 and half 4 gives ±3.
     */
    private Vec3 teamSpawn(Side side) {
        return new Vec3((side == Side.RED ? -1 : 1) * Math.max(3.0, arena.size().half * 0.45), 65.0, 0.5);
    }

    /**
     * A fighter is alive when not flagged missing, not removed, still living and not knocked out.
     */
    private boolean alive(Fighter f) {
        return !f.missing && !f.mob.m_213877_() && f.mob.m_6084_() && !knockedOut(f);
    }

    /**
     * The defeated and exploded flags and m_21224_ count as knockouts in any phase. While running,
     * health below 1 percent of max also counts: for max 20, under 0.2.
     */
    private boolean knockedOut(Fighter f) {
        // exploded is set by the explosion handler for creepers, which knocks them out even if the
        // mob remains.
        if (f.defeated || f.exploded || f.mob.m_21224_()) return true;
        // During a match, dropping below 1% of max health counts as a knockout.
        return phase.equals("running") && !f.mob.m_213877_()
                && f.mob.m_21223_() < f.mob.m_21233_() / 100.0F;
    }

    /**
     * alive=true counts alive fighters of a side; alive=false also counts archived rows.
     */
    private int count(Side side, boolean alive) {
        int result = 0;
        // Once finished, counts come from the frozen roster, so fighters retired afterwards still
        // count.
        if (finishedRoster != null && phase.equals("finished")) {
            for (int i = 0; i < finishedRoster.size(); i++) {
                CompoundTag f = finishedRoster.m_128728_(i);
                if (f.m_128451_("side") == side.ordinal() && (!alive || f.m_128471_("alive"))) result++;
            }
        } else {
            for (Fighter f : fighters.values()) if (f.side == side && (!alive || alive(f))) result++;
            // Archived rows are never alive, so they are added only to the total count.
            if (!alive) {
                for (CompoundTag archived : archivedRows.values()) {
                    if (archived.m_128451_("side") == side.ordinal()) result++;
                }
            }
        }
        return result;
    }

    /**
     * Creates the two scoreboard teams for a round, named vsr_ or vsb_ plus the first 7 characters
     * of the round UUID. Since clearMatch makes a new round, each round gets new names.
     */
    private void makeTeams(ServerLevel level) {
        // Characters 0 to 6 of the UUID's text form, hex digits only, since the first dash sits at
        // index 8.
        String suffix = round.toString().substring(0, 7);
        redTeam = level.m_6188_().m_83492_("vsr_" + suffix);
        blueTeam = level.m_6188_().m_83492_("vsb_" + suffix);
        redTeam.m_83351_(ChatFormatting.RED);
        blueTeam.m_83351_(ChatFormatting.BLUE);
        for (PlayerTeam team : List.of(redTeam, blueTeam)) {
            team.m_83355_(false);
            team.m_83362_(true);
            team.m_83344_(Team.CollisionRule.NEVER);
        }
    }

    /**
     * Adds region tickets over a square of chunks around the origin covering the arena plus a
     * 15-block margin, recording each chunk for release.
     */
    private void forceArena(ServerLevel level) {
        // The radius in chunks is (half + 15) / 16, rounded down; half 32 gives 47 >> 4 = 2, so
        // chunks -2..2 on both axes, 25 in all.
        int bound = (arena.size().half + 15) >> 4;
        for (int x = -bound; x <= bound; x++) for (int z = -bound; z <= bound; z++) {
            long chunk = ChunkPos.m_45589_(x, z);
            level.m_7726_().addRegionTicket(BATTLE_TICKET, new ChunkPos(x, z), 2, round, true);
            forcedChunks.add(chunk);
        }
    }

    /**
     * Throws away the entire match: eggs are cancelled, openings refunded, effects and fighters
     * removed, teams and tickets released, and every per-round field reset. Tickets are released
     * under the old round before the new one is drawn, because removal must use the same key as
     * creation.
     */
    private void clearMatch() {
        // A copy is iterated because cancelling an egg may call back into cancelEgg, which removes
        // it from the map.
        for (BattleEggProjectile egg : List.copyOf(eggs.values())) egg.cancel();
        eggs.clear();
        // Pending openings are refunded to their owners when online, otherwise dropped at the
        // arena center.
        for (Reveal opening : reveals) {
            ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(opening.owner);
            refund(p, opening.refundEgg, opening.refundable, opening.at);
        }
        reveals.clear();
        removeProjectiles();
        // Live fighters are discarded, not killed, so no death, loot or experience handling runs
        // for them.
        for (Fighter f : fighters.values()) {
            f.mob.m_146870_();
        }
        fighters.clear();
        // Archived entities are looked up before archivedRows is cleared further down; the order
        // matters because discardArchived reads those keys.
        discardArchived();
        if (server != null) {
            ServerLevel level = arena.level(server);
            if (level != null) {
                if (redTeam != null) level.m_6188_().m_83475_(redTeam);
                if (blueTeam != null) level.m_6188_().m_83475_(blueTeam);
                // Ticket removal uses the current round, which still equals the value forceArena
                // used.
                for (long chunk : forcedChunks) {
                    level.m_7726_().removeRegionTicket(BATTLE_TICKET, new ChunkPos(chunk), 2, round, true);
                }
            }
        }
        forcedChunks.clear();
        blueTeam = redTeam = null;
        // The new round makes eggs, effects and fighter tags from before this point stale.
        round = UUID.randomUUID();
        throwThrottle.clear();
        battleTicks = 0;
        countdown = 0;
        endCandidateAt = -1;
        finishedRoster = null;
        winner = "";
        winnerName = "";
        resultId = "";
        retired = false;
        lastSetup.clear();
        feed.clear();
        tournamentAutoStart = false;
        activeMissing = false;
        warnedPlayers.clear();
        hiddenResults.clear();
        archivedRows.clear();
        archivedSides.clear();
        resultMissing = resultDefeated = resultSurvivors = 0;
        dirtyRoster();
    }

    private void finish(String outcome) {
        finish(outcome, true);
    }

    /**
     * Freezes the result once; later calls in the finished phase return at once. broadcast=false
     * lets a caller that syncs right afterwards skip the extra sync.
     */
    private void finish(String outcome, boolean broadcast) {
        if (phase.equals("finished")) return;
        // Runs the status pass first, so knockouts from the current tick appear in the frozen
        // roster.
        processStatuses();
        // The frozen roster holds live and archived rows as they stand now.
        finishedRoster = roster();
        resultMissing = 0;
        resultDefeated = 0;
        resultSurvivors = 0;
        for (Tag entry : finishedRoster) {
            CompoundTag f = (CompoundTag) entry;
            if (f.m_128471_("alive")) resultSurvivors++;
            if (f.m_128461_("status").equals("defeated")) resultDefeated++;
            if (f.m_128461_("status").equals("missing")) resultMissing++;
        }
        phase = "finished";
        winner = outcome;
        countdown = 0;
        finishedAt = now;
        resultSerial++;
        // resultId combines round and a rising serial, so two results in the same round still
        // differ.
        resultId = round + ":" + resultSerial;
        dirtyRoster();
        // Only red and blue outcomes have a winning side; draw, cancelled and no_contest map to
        // AUTO.
        Side winningSide = outcome.equals("red") ? Side.RED : outcome.equals("blue")
                ? Side.BLUE : Side.AUTO;
        // In Duel the winner is named after the first alive fighter of the winning side, falling
        // back to the team name; Teams always uses the team name.
        winnerName = winningSide == Side.AUTO ? "" : mode == 0
                ? fighters.values().stream().filter(f -> f.side == winningSide
                        && alive(f)).map(f -> f.name).findFirst()
                        .orElse(winningSide.name() + " TEAM")
                : winningSide.name() + " TEAM";
        message = switch (outcome) {
            case "red", "blue" -> winnerName + " WINS";
            case "draw" -> "DRAW \u2014 neither team won.";
            case "cancelled" -> "CANCELLED \u2014 no winner.";
            default -> "NO CONTEST \u2014 a participant was missing or could not initialize.";
        };
        // Eggs and openings left after the result are cancelled or refunded, since no more
        // fighters can join this result.
        for (BattleEggProjectile egg : List.copyOf(eggs.values())) egg.cancel();
        eggs.clear();
        for (Reveal opening : List.copyOf(reveals)) {
            refund(server.m_6846_().m_11259_(opening.owner), opening.refundEgg, opening.refundable, opening.at);
        }
        reveals.clear();
        removeProjectiles();
        // Survivors are held still and invulnerable, and their anchor is set to where they stand
        // so the tick keeps them there.
        for (Fighter f : fighters.values()) if (alive(f)) {
            f.mob.m_6710_(null);
            f.mob.m_21557_(true);
            f.mob.m_20331_(true);
            f.mob.m_21573_().m_26573_();
            f.anchor = f.mob.m_20182_();
        }
        // The bracket records only red or blue wins; draws and cancellations leave it unchanged.
        if (tournament != null && winningSide != Side.AUTO) tournament.record(winningSide);
        if (broadcast) sync();
    }

    /**
     * Removes the entities behind archived rows, looking each up by UUID in the arena level, since
     * they are no longer in the fighters map.
     */
    private void discardArchived() {
        if (server == null) return;
        ServerLevel level = arena.level(server);
        if (level == null) return;
        // Knocked-out mobs were already discarded by processStatuses; this catches archived
        // entities that still exist, such as missing ones.
        for (UUID id : archivedRows.keySet()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) entity.m_146870_();
        }
    }

    /**
     * Removes tracked projectiles and effects, then sweeps a box over the arena for any
     * projectile, cloud, fangs or primed TNT whose owner is a live or archived fighter.
     */
    private void removeProjectiles() {
        for (Projectile projectile : projectiles.values()) projectile.m_146870_();
        projectiles.clear();
        for (Entity effect : ownedEffects.values()) effect.m_146870_();
        ownedEffects.clear();
        if (server == null) return;
        ServerLevel level = arena.level(server);
        if (level == null) return;
        // The sweep reaches 8 blocks past the arena half-size on x and z, between y 56 and 120.
        int edge = arena.size().half + 8;
        // Entities whose owner is not a fighter stay, because sideOf returns null for them.
        for (Entity effect : level.m_6249_((Entity) null,
                new AABB(-edge, 56.0, -edge, edge, 120.0, edge), e ->
                        e instanceof Projectile || e instanceof AreaEffectCloud
                                || e instanceof EvokerFangs
                                || e instanceof PrimedTnt)) {
            // Owner-less world phenomena are left alone; only effects owned by
            // battle participants are removed.
            if (sideOf(effectOwner(effect)) != null) effect.m_146870_();
        }
    }

    /**
     * Owner of the effect kinds the sweep and joined() look at; other entities have no owner here.
     */
    private Entity effectOwner(Entity effect) {
        if (effect instanceof Projectile p) return p.m_19749_();
        if (effect instanceof AreaEffectCloud cloud) return cloud.m_19749_();
        if (effect instanceof EvokerFangs fangs) return fangs.m_19749_();
        if (effect instanceof PrimedTnt tnt) return tnt.m_19749_();
        return null;
    }

    // Removes the fighters and releases teams and forced chunks, keeping the
    // result roster for display.
    private void retireEntities() {
        // Runs once per result: fighters are removed, archives cleared, teams removed and tickets
        // released, while the frozen roster stays for display.
        if (retired) return;
        retired = true;
        removeProjectiles();
        for (Fighter f : fighters.values()) f.mob.m_146870_();
        fighters.clear();
        archivedRows.clear();
        archivedSides.clear();
        // The frozen rows are copied with every action flag off, so the result table offers no
        // actions once its entities are gone.
        if (finishedRoster != null) {
            ListTag history = finishedRoster.m_6426_();
            for (int i = 0; i < history.size(); i++) {
                CompoundTag row = history.m_128728_(i);
                row.m_128379_("managed", false);
                row.m_128379_("canRemove", false);
                row.m_128379_("canReassign", false);
            }
            finishedRoster = history;
        }
        dirtyRoster();
        ServerLevel level = server == null ? null : arena.level(server);
        if (level != null) {
            if (redTeam != null) level.m_6188_().m_83475_(redTeam);
            if (blueTeam != null) level.m_6188_().m_83475_(blueTeam);
            for (long chunk : forcedChunks) {
                level.m_7726_().removeRegionTicket(BATTLE_TICKET, new ChunkPos(chunk), 2, round, true);
            }
        }
        forcedChunks.clear();
        blueTeam = redTeam = null;
    }

    /**
     * Moves knocked-out and missing fighters from the live map into the archive, adding a feed
     * line for each, and reports whether anything changed.
     */
    private boolean processStatuses() {
        boolean changed = false;
        List<Mob> defeated = new ArrayList<>();
        // An explicit iterator lets entries be removed during the loop.
        for (Iterator<Map.Entry<UUID, Fighter>> iterator = fighters.entrySet().iterator(); iterator.hasNext();) {
            Fighter f = iterator.next().getValue();
            // Knockouts name the killer recorded by the death handler when there is one.
            if (knockedOut(f)) {
                f.defeated = true;
                String text = f.pendingKiller == null ? f.name + " was defeated."
                        : f.pendingKiller + " defeated " + f.name + ".";
                feed.add(new FeedEntry(++feedSerial, now, text));
                // Knocked-out mobs are discarded rather than killed.
                if (!f.mob.m_213877_()) defeated.add(f.mob);
            } else if (f.mob.m_213877_() || server != null
                    && f.mob.m_9236_() != arena.level(server)) {
                // A fighter that is removed, or has left the arena level, is missing; any missing
                // fighter turns the fight into a no contest.
                f.missing = true;
                activeMissing = true;
                feed.add(new FeedEntry(++feedSerial, now, f.name + " left the match (no contest)."));
            } else {
                continue;
            }
            // Archive the final row so the fighter no longer counts as a live participant.
            CompoundTag archived = row(f);
            // Archived rows cannot be acted on from the roster.
            archived.m_128379_("managed", false);
            archived.m_128379_("canRemove", false);
            archived.m_128379_("canReassign", false);
            archivedRows.put(f.mob.m_20148_(), archived);
            archivedSides.put(f.mob.m_20148_(), f.side);
            // Removing the fighter makes alive counts and lookups ignore it from now on, while
            // archivedSides keeps its effects owned.
            iterator.remove();
            changed = true;
        }
        // Any archive change drops the caches, so the next snapshot and grid rebuild reflect it.
        if (changed) dirtyRoster();
        // Defeated mobs are discarded only after the loop, once none of them is still in the
        // fighters map.
        for (Mob mob : defeated) mob.m_146870_();
        while (feed.size() > 8) feed.remove(0);
        return changed;
    }

    /**
     * Per-tick driver, run once at the end of each server tick. It handles the build phase, opens
     * reveals, updates statuses, advances tournament and countdown, controls fighter positions and
     * targets, decides the result, retires entities and syncs.
     */
    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so now rises once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (server == null) server = event.getServer();
        now++;
        // A copy is iterated because due entries are removed in the loop.
        for (Map.Entry<UUID, Integer> entry : List.copyOf(loginReturns.entrySet())) {
            if (now >= entry.getValue()) {
                ServerPlayer p = event.getServer().m_6846_().m_11259_(entry.getKey());
                if (p != null) leave(p);
                loginReturns.remove(entry.getKey());
            }
        }
        // During a build, players in the arena are held at the center (0.5, 69, 0.5) with their
        // rotation kept, and state is synced every 10 ticks; nothing else runs.
        if (arena.building()) {
            ServerLevel construction = arena.level(server);
            if (construction != null) {
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    // Hold players at the arena center while it is being built.
                    if (arena.isArena(p.m_9236_())) {
                        p.f_8906_.m_9780_(0.5, 69.0, 0.5, p.m_146908_(), p.m_146909_(),
                                EnumSet.of(RelativeMovement.Y_ROT, RelativeMovement.X_ROT));
                        p.m_20256_(Vec3.f_82478_);
                        p.f_19789_ = 0.0F;
                    }
                }
            }
            // The early return skips all battle logic while the arena is being built.
            if (now % 10 == 0) sync();
            return;
        }
        // Still in the building phase but the arena is neither building nor ready means the build
        // failed: the match is cleared, the tournament dropped and everyone inside sent back.
        if (phase.equals("building") && !arena.ready()) {
            clearMatch();
            phase = "idle";
            tournament = null;
            tournamentSeeds.clear();
            message = "Arena construction failed: " + arena.failure();
            for (ServerPlayer occupant : List.copyOf(server.m_6846_().m_11314_())) {
                if (arena.isArena(occupant.m_9236_())) leave(occupant);
            }
            sync();
        }
        ServerLevel level = arena.level(server);
        if (level == null) return;

        boolean opened = false;
        // Due reveals are removed before reveal() runs, so each opens once; reveal() may add
        // fighters, which is why the roster is then checked.
        for (Iterator<Reveal> iterator = reveals.iterator(); iterator.hasNext();) {
            Reveal opening = iterator.next();
            if (now >= opening.until) { iterator.remove(); reveal(opening); opened = true; }
        }
        // Eggs, projectiles and effects that left the world are dropped, and feed entries older
        // than 400 ticks expire.
        eggs.entrySet().removeIf(e -> e.getValue().m_213877_());
        projectiles.entrySet().removeIf(e -> e.getValue().m_213877_());
        feed.removeIf(e -> now - e.at > 20 * 20);
        ownedEffects.entrySet().removeIf(e -> e.getValue().m_213877_());
        // Statuses are frozen after a result, so the finished roster keeps what it showed at
        // finish.
        boolean rosterChanged = !phase.equals("finished") && processStatuses();

        // A tournament pair starts by itself once both reveals have opened. Anything other than
        // exactly one fighter per side ends as no contest, for example a seed whose spawn failed.
        if (phase.equals("staging") && tournamentAutoStart && eggs.isEmpty() && reveals.isEmpty()) {
            tournamentAutoStart = false;
            if (count(Side.RED, true) != 1 || count(Side.BLUE, true) != 1) finish("no_contest");
            else startFight();
        }
        // The countdown loses one per tick, ends early as no contest if a side empties or a
        // fighter goes missing, and syncs every 20 ticks.
        if (phase.equals("countdown")) {
            if (activeMissing || count(Side.RED, true) == 0 || count(Side.BLUE, true) == 0) {
                finish("no_contest");
            } else if (--countdown <= 0) releaseFighters();
            else if (countdown % 20 == 0) sync();
        }

        // The cached copy is iterated because handlers may change the map during the loop; after
        // retirement there is nothing left to move.
        if (!retired) for (Fighter f : iteration()) {
            Mob mob = f.mob;
            if (!mob.m_6084_() || mob.m_213877_()) continue;
            // A fighter in another level is discarded, which the next status pass marks as
            // missing. One that wandered outside the bounds is put back at its team spawn.
            if (!arena.contains(mob.m_20182_()) || mob.m_9236_() != level) {
                Vec3 safe = teamSpawn(f.side);
                if (mob.m_9236_() != level) { mob.m_146870_(); continue; }
                mob.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
            }
            // Outside a running fight every fighter is frozen at its anchor with no motion, no
            // target and fire cleared.
            if (!phase.equals("running")) {
                mob.m_20095_();
                mob.m_21557_(true);
                mob.m_20331_(true);
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_6021_(f.anchor.f_82479_, f.anchor.f_82480_, f.anchor.f_82481_);
                mob.m_20256_(Vec3.f_82478_);
                mob.f_19789_ = 0.0F;
                continue;
            }
            // Targets are refreshed every 5 ticks, or at once after a roster change, and only when
            // the current target is no longer a valid opponent.
            if (rosterChanged || now % 5 == 0) {
                if (!opponents(mob, mob.m_5448_())) mob.m_6710_(nearestOpponent(mob));
            }
        }

        // Counts fight time and checks for a result on every running tick.
        if (phase.equals("running")) {
            battleTicks++;
            int red = count(Side.RED, true);
            int blue = count(Side.BLUE, true);
            // A missing fighter ends the fight as no contest before win conditions are checked.
            if (activeMissing) finish("no_contest");
            else if (red == 0 || blue == 0) {
                // Wait one tick before declaring the result so simultaneous
                // knockouts end as a draw.
                if (endCandidateAt < 0) endCandidateAt = now;
                else if (now > endCandidateAt) finish(red == 0 && blue == 0 ? "draw"
                        : red == 0 ? "blue" : "red");
            } else {
                // Both sides are populated again, so any pending end candidate is cleared.
                endCandidateAt = -1;
                // Reaching the rules' tick limit with both sides alive ends in a draw.
                if (battleTicks >= rules().limitTicks()) finish("draw");
            }
        }
        // Entities are retired 200 ticks after the result; until then the survivors stay visible,
        // frozen.
        if (phase.equals("finished") && now - finishedAt >= 10 * 20) retireEntities();
        // Players in the arena who fall below y 60 are put back at the arena spawn, their rotation
        // kept and fall distance cleared.
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (arena.isArena(p.m_9236_()) && p.m_20186_() < 60.0) {
            BlockPos safe = arena.spawn();
            p.m_8999_(level, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, p.m_146908_(), p.m_146909_());
            p.f_19789_ = 0.0F;
            p.m_20256_(Vec3.f_82478_);
        }
        // Sync happens when a reveal opened, the roster changed, or every 10 ticks.
        if (opened || rosterChanged || now % 10 == 0) sync();
    }

    /**
     * Runs first so fighters only ever pick valid opponents.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void target(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || fighter(mob) == null) return;
        // Outside a running fight a fighter's new target is always cleared.
        if (!fighting(mob)) { event.setNewTarget(null); return; }
        // An illegal target is swapped for the nearest opponent, which may be null.
        if (event.getNewTarget() != null && !opponents(mob, event.getNewTarget())) {
            event.setNewTarget(nearestOpponent(mob));
        }
    }

    /**
     * Resolves the mob responsible for damage, following projectile owners up to 8 links, for
     * example from a fireball to the mob that launched it.
     */
    private Mob attacker(DamageSource source) {
        Entity entity = source.m_7639_();
        if (entity == null) entity = source.m_7640_();
        // The 8-link bound stops ownership loops between projectiles from spinning forever.
        for (int i = 0; i < 8 && entity instanceof Projectile projectile; i++) {
            entity = projectile.m_19749_();
        }
        return entity instanceof Mob mob ? mob : null;
    }

    /**
     * Decides whether damage is blocked. Fighter attackers may only hurt live opponents during a
     * running fight; fighters themselves take no damage outside a fight and, during one, none from
     * non-fighter sources that have an attacking entity.
     */
    private boolean blockedDamage(LivingEntity victim, DamageSource source) {
        Mob attacker = attacker(source);
        Fighter target = fighter(victim);
        Side origin = sideOf(attacker);
        // A live or archived fighter as attacker falls under the fighter rules, so a removed
        // fighter's lingering cloud cannot hurt anyone it is not an opponent of.
        if (origin != null) {
            return !phase.equals("running") || target == null || !opponents(attacker, victim);
        }
        if (target != null) {
            // Outside a match fighters take no damage; during one, only
            // damage from non-fighter attackers is blocked.
            if (!phase.equals("running")) return true;
            // A player or outside mob hitting a fighter mid-fight is blocked, while damage with no
            // entity source, such as a fall, still applies.
            return source.m_7639_() != null || source.m_7640_() != null;
        }
        return false;
    }

    /**
     * Cancels blocked attacks before other handlers see them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void attack(LivingAttackEvent event) {
        if (blockedDamage(event.getEntity(), event.getSource())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void hurt(LivingHurtEvent event) {
        // Damage between fighters is scaled by the attacker's tuned power.
        if (blockedDamage(event.getEntity(), event.getSource())) event.setCanceled(true);
        else {
            // Only damage between two fighters is scaled, so power never changes damage to
            // anything else.
            Fighter source = fighter(attacker(event.getSource()));
            // At power 150 a hit of 4 becomes 4 × 150 / 100 = 6; the default power of 100 is
            // skipped.
            if (source != null && source.tuning.power() != 100 && fighter(event.getEntity()) != null) {
                event.setAmount(event.getAmount() * source.tuning.power() / 100.0F);
            }
        }
    }

    // Scale hitbox and eye height with the fighter's tuned model scale.
    @SubscribeEvent
    public void fighterSize(EntityEvent.Size event) {
        // The scale comes from FighterTuning for the entity; at 1.0 the size is unchanged.
        float scale = FighterTuning.modelScale(event.getEntity());
        if (scale != 1.0F) {
            event.setNewSize(event.getNewSize().m_20388_(scale));
            event.setNewEyeHeight(event.getNewEyeHeight() * scale);
        }
    }

    /**
     * Runs last and skips cancelled deaths, so only real deaths record a killer.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void death(LivingDeathEvent event) {
        if (event.isCanceled() || !phase.equals("running")) return;
        Fighter victim = fighter(event.getEntity());
        Fighter killer = fighter(attacker(event.getSource()));
        // The killer is recorded only across sides; friendly deaths give the plain defeated
        // message.
        if (victim != null && killer != null && victim.side != killer.side) victim.pendingKiller = killer.name;
    }

    @SubscribeEvent
    public void exploded(ExplosionEvent.Detonate event) {
        if (!phase.equals("running")) return;
        Entity direct = event.getExplosion().m_253049_();
        Fighter source = fighter(direct);
        // A creeper fighter whose own explosion detonates is marked exploded, which knockedOut
        // treats as a knockout.
        if (source != null && direct instanceof Creeper) source.exploded = true;
    }

    /**
     * Fighters drop no loot.
     */
    @SubscribeEvent
    public void loot(LivingDropsEvent event) {
        if (fighter(event.getEntity()) != null) event.setCanceled(true);
    }

    /**
     * Fighters drop no experience.
     */
    @SubscribeEvent
    public void experience(LivingExperienceDropEvent event) {
        if (fighter(event.getEntity()) != null) event.setDroppedExperience(0);
    }

    /**
     * A spawn egg used in the air inside the arena is thrown as a battle egg instead of spawning
     * normally.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void item(PlayerInteractEvent.RightClickItem event) {
        // Spawn eggs used inside the arena are thrown as battle eggs.
        if (!(event.getItemStack().m_41720_() instanceof SpawnEggItem) || !arena.isArena(event.getLevel())) return;
        // The default use is cancelled with a success result even when the throw itself is
        // refused.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer p) throwEgg(p, event.getHand());
    }

    /**
     * Same interception as item(), for spawn eggs used on a block inside the arena.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void block(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getItemStack().m_41720_() instanceof SpawnEggItem) || !arena.isArena(event.getLevel())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer p) throwEgg(p, event.getHand());
    }

    // The HP pulse item claims entity interactions inside the arena.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void pulseInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        // Both interaction events share usePulseOn.
        usePulseOn(event, event.getTarget());
    }

    /**
     * The plain entity-interaction event, handled the same way.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void pulseInteract(PlayerInteractEvent.EntityInteract event) {
        usePulseOn(event, event.getTarget());
    }

    /**
     * Holding the HP pulse item on a mob in the arena runs the item's own mob interaction and
     * cancels the default one.
     */
    private void usePulseOn(PlayerInteractEvent event, Entity target) {
        if (!arena.isArena(event.getLevel()) || !event.getItemStack().m_150930_(VsContent.HP_PULSE.get())) return;
        if (!(target instanceof Mob mob)) return;
        // The result of the item's own mob interaction becomes the event's result.
        event.setCancellationResult(event.getItemStack().m_41647_(
                event.getEntity(), mob, event.getHand()));
        event.setCanceled(true);
    }

    // Rejects stale battle entities and registers effects spawned by fighters.
    @SubscribeEvent
    public void joined(EntityJoinLevelEvent event) {
        // Only the server side of the arena level is handled.
        if (event.getLevel().f_46443_ || !arena.isArena(event.getLevel())) return;
        Entity arriving = event.getEntity();
        // An entity tagged as an effect from another round, or arriving outside a running fight,
        // is cancelled and removed, which stops reloaded leftovers.
        if (arriving.getPersistentData().m_128425_("VSFightsEffect", 10)) {
            CompoundTag tag = arriving.getPersistentData().m_128469_("VSFightsEffect");
            // A tag lacking a round UUID is treated as stale.
            if (!tag.m_128403_("round") || !round.equals(tag.m_128342_("round"))
                    || !phase.equals("running")) {
                event.setCanceled(true);
                arriving.m_146870_();
                return;
            }
        }
        // Effects owned by a fighter are allowed only while running and while fewer than 2048 are
        // tracked; accepted ones get the current round tag and are tracked for removal.
        Side ownerSide = sideOf(effectOwner(arriving));
        if (ownerSide != null) {
            // The 2048 cap refuses further effects once reached rather than removing older ones.
            if (!phase.equals("running") || ownedEffects.size() >= 2048) {
                event.setCanceled(true);
                arriving.m_146870_();
                return;
            }
            // The round tag lets a later reload recognise this effect as stale.
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("round", round);
            arriving.getPersistentData().m_128365_("VSFightsEffect", tag);
            ownedEffects.put(arriving.m_20148_(), arriving);
            if (arriving instanceof Projectile projectile) projectiles.put(projectile.m_20148_(), projectile);
        }
        // A mob with a fighter tag that is not registered, typically reloaded from disk, is
        // removed when its round is stale; one from the current round is left alone.
        if (event.getEntity() instanceof Mob mob && mob.getPersistentData()
                .m_128425_(FIGHTER_TAG, 10) && !fighters.containsKey(mob.m_20148_())) {
            CompoundTag identity = mob.getPersistentData().m_128469_(FIGHTER_TAG);
            // A tag without a round counts as stale too.
            if (!identity.m_128403_("round") || !round.equals(identity.m_128342_("round"))) {
                event.setCanceled(true);
                mob.m_146870_();
            }
        }
        // A vex summoned by a fighter joins its owner's side as a non-initial fighter, so rematch
        // and tournament seeding ignore it.
        if (event.getEntity() instanceof Vex vex) {
            Fighter owner = fighter(vex.m_19749_());
            if (owner != null && fighter(vex) == null) {
                // Summons obey the hard limit; capacity(null) refuses without messaging anyone.
                if (!capacity(null)) {
                    event.setCanceled(true);
                    vex.m_146870_();
                    return;
                }
                addFighter(vex, owner.side, owner.rarity);
                // addFighter set up the held state; during a running fight the vex is released at
                // once and given a target.
                fighter(vex).initial = false;
                if (phase.equals("running")) {
                    vex.m_21557_(false);
                    vex.m_20331_(false);
                    vex.m_6710_(nearestOpponent(vex));
                }
            }
        }
    }

    // Converting mobs replace their entity instance. The roster follows the
    // replacement instead of retaining a discarded UUID.
    @SubscribeEvent
    public void converted(LivingConversionEvent.Post event) {
        // The replacement mob inherits side, rarity, plan, initial flag and tuning, and the old
        // UUID leaves the live map, so the conversion never counts as a knockout or a missing
        // fighter.
        Fighter old = fighter(event.getEntity());
        if (old == null || !(event.getOutcome() instanceof Mob replacement)) return;
        // Removed before addFighter so its duplicate check cannot collide with the old entry.
        fighters.remove(old.mob.m_20148_());
        addFighter(replacement, old.side, old.rarity);
        Fighter current = fighter(replacement);
        // Keeping plan and initial means a rematch respawns the original egg, not the converted
        // form.
        current.plan = old.plan;
        current.initial = old.initial;
        applyTuning(current, old.tuning);
        if (phase.equals("running")) {
            replacement.m_21557_(false);
            replacement.m_20331_(false);
            replacement.m_6710_(nearestOpponent(replacement));
        }
    }

    /**
     * Records the server and schedules a return for a player who logged in with a saved return
     * point.
     */
    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        server = p.f_8924_;
        // The return runs 5 ticks later through the tick loop.
        if (p.getPersistentData().m_128425_(RETURN_TAG, 10)) {
            // Return the player to the saved position a few ticks after login.
            loginReturns.put(p.m_20148_(), now + 5);
        }
    }

    /**
     * Copies the return point and egg defaults onto the new player entity when one replaces
     * another.
     */
    @SubscribeEvent
    public void clonePlayer(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        CompoundTag copy = event.getEntity().getPersistentData();
        // Only compound tags are copied, each as a copy.
        for (String key : List.of(RETURN_TAG, EGG_TAG)) {
            if (old.m_128425_(key, 10)) copy.m_128365_(key, old.m_128469_(key).m_6426_());
        }
    }

    /**
     * When the host logs out, any build is cancelled and other occupants sent back, then the match
     * and tournament are cleared and the host slot freed.
     */
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)
                || host == null || !host.equals(p.m_20148_())) return;
        // The leaving player is skipped, since it is already disconnecting.
        if (arena.building()) {
            arena.cancelBuild();
            for (ServerPlayer occupant : List.copyOf(server.m_6846_().m_11314_())) {
                if (occupant != p && arena.isArena(occupant.m_9236_())) leave(occupant);
            }
        }
        // With no host, the next preparing player becomes host.
        tournament = null;
        tournamentSeeds.clear();
        clearMatch();
        phase = "idle";
        host = null;
        message = "Host disconnected. Prepare a fresh battle.";
        sync();
    }

    /**
     * /vs tools, sent by the menu's "get controls": gives the arena controls to a player inside
     * the arena.
     */
    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // /vs tools gives the controls only to a player inside the arena; elsewhere it fails with
        // a message and returns 0.
        event.getDispatcher().register(Commands.m_82127_("vs").then(Commands.m_82127_("tools").executes(context -> {
            ServerPlayer p = context.getSource().m_81375_();
            if (!arena.isArena(p.m_9236_())) {
                context.getSource().m_81352_(Component.m_237113_("[VS] Enter the arena first: the controls work only inside it."));
                return 0;
            }
            VsContent.giveControls(p);
            context.getSource().m_288197_(() -> Component.m_237113_("[VS] Arena controls given."), false);
            return 1;
        })));
    }

    /**
     * Clears every match and cache at server stop, so a later server starts idle with freshly
     * loaded rules.
     */
    @SubscribeEvent
    public void stopping(ServerStoppingEvent event) {
        tournament = null;
        tournamentSeeds.clear();
        clearMatch();
        phase = "idle";
        host = null;
        // rules() then returns defaults until a new server is recorded.
        server = null;
        rulesServer = null;
        rules = null;
        loginReturns.clear();
    }

    /**
     * Sends each player their own state, since state() includes per-player defaults and authority.
     * The host receives it even outside the arena.
     */
    private void sync() {
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Players outside the arena who are not the host get nothing.
            if (arena.isArena(p.m_9236_()) || p.m_20148_().equals(host)) VsNetwork.sendState(p, state(p));
        }
    }

    /**
     * Also stores the text as the shared message, so every client sees the latest notice in its
     * next state.
     */
    private void say(ServerPlayer p, String text) {
        message = text;
        p.m_213846_(Component.m_237113_("[VS] " + text));
    }

    /**
     * Live battle data for one mob: its side, rarity, tuning and anchor, plus the original values
     * that restoreParticipant puts back.
     */
    private static final class Fighter {
        final Mob mob;
        Side side;
        final Rarity rarity;
        final boolean originalNoAi;
        final boolean originalInvulnerable;
        final boolean nativeAttack;
        final boolean originalGlow;
        final boolean originalNameVisible;
        final Component originalName;
        final String originalTeam;
        /**
         * Goal instances kept so restoreParticipant can remove exactly these and
         * releaseParticipant can add them again.
         */
        BattleTargetGoal targetGoal;
        PassiveBattleGoal passiveGoal;
        final String name;
        /**
         * False for summoned vexes; startFight and beginTournament only use initial fighters.
         */
        boolean initial = true;
        boolean defeated;
        boolean missing;
        boolean exploded;
        String pendingKiller;
        SpawnPlan plan;
        /**
         * Starts at native tuning until applyTuning stores egg or tool values.
         */
        FighterTuning tuning = FighterTuning.NATIVE;
        /**
         * Position the mob is held at whenever the fight is not running; finish() moves it to
         * where the mob stands.
         */
        Vec3 anchor;

        Fighter(Mob mob, Side side, Rarity rarity, Vec3 anchor, boolean noAi,
                boolean invulnerable, boolean nativeAttack) {
            this.mob = mob;
            this.side = side;
            this.rarity = rarity;
            this.anchor = anchor;
            this.originalNoAi = noAi;
            this.originalInvulnerable = invulnerable;
            this.nativeAttack = nativeAttack;
            this.originalGlow = mob.m_146886_();
            this.originalNameVisible = mob.m_20151_();
            this.originalName = mob.m_7770_() == null ? null : mob.m_7770_().m_6881_();
            this.originalTeam = mob.m_5647_() == null ? null : mob.m_5647_().m_5758_();
            // Control characters are removed and the name is cut to 96 characters before it
            // reaches roster rows and feed text.
            String nativeName = mob.m_7755_().getString().replaceAll("[\\p{Cntrl}]", "");
            this.name = nativeName.substring(0, Math.min(96, nativeName.length()));
        }
    }

    /**
     * A pending egg opening; refundEgg is what goes back when the opening fails.
     */
    private record Reveal(ItemStack egg, UUID owner, Side side, Rarity rarity, int style,
            Vec3 at, int until, boolean refundable, ItemStack refundEgg) {
        /**
         * Without a separate refund item, the spawning egg itself is refunded.
         */
        Reveal(ItemStack egg, UUID owner, Side side, Rarity rarity, int style,
                Vec3 at, int until, boolean refundable) {
            this(egg, owner, side, rarity, style, at, until, refundable, egg);
        }
    }

    /**
     * Enough to respawn one fighter again: the egg, owner, side, rarity, style and position, plus
     * an entry UUID that stays the same through copies.
     */
    private record SpawnPlan(UUID entry, ItemStack egg, UUID owner, Side side, Rarity rarity,
            int style, Vec3 at) {
        /**
         * copy and onSide keep entry, so lastSetup and tuning updates still match plans after side
         * changes.
         */
        SpawnPlan copy() {
            return new SpawnPlan(entry, egg.m_255036_(1), owner, side, rarity, style, at);
        }

        SpawnPlan onSide(Side chosen, Vec3 location) {
            return new SpawnPlan(entry, egg.m_255036_(1), owner, chosen, rarity, style, location);
        }
    }

    /**
     * Cached roster rows with their per-side and status counts.
     */
    private record RosterSnapshot(ListTag rows, int red, int blue, int redAlive,
            int blueAlive, int survivors, int defeated, int missing) {}

    /**
     * id is the rising feed serial and at the tick it was added.
     */
    private record FeedEntry(int id, int at, String text) {}

    // Simple melee fallback for mobs that have no attack goal of their own.
    private static final class PassiveBattleGoal extends Goal {
        /**
         * Shared manager, used for the same opponent and fight checks as the target goal.
         */
        final BattleManager game;
        final Mob mob;
        /**
         * Tick count before which the mob may not strike again.
         */
        int nextHit;

        PassiveBattleGoal(BattleManager game, Mob mob) {
            this.game = game;
            this.mob = mob;
            // Claims the MOVE and LOOK flags while it runs.
            m_7021_(EnumSet.of(Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Runs only during a running fight and while there is a valid target or some opponent to
         * find.
         */
        @Override
        public boolean m_8036_() {
            return game.fighting(mob) && (game.opponents(mob, mob.m_5448_())
                    || game.nearestOpponent(mob) != null);
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (!game.opponents(mob, target)) return;
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            mob.m_21573_().m_5624_(target, 1.1);
            // Reach is half of each width plus 1.2; two mobs 0.6 wide give 1.8, compared as 3.24
            // against squared distance.
            double reach = mob.m_20205_() * 0.5 + target.m_20205_() * 0.5 + 1.2;
            // A hit needs the cooldown passed, reach and m_142582_ toward the target; each hit
            // sets a 20-tick cooldown.
            if (mob.f_19797_ >= nextHit && mob.m_20280_(target) < reach * reach
                    && mob.m_142582_(target)) {
                nextHit = mob.f_19797_ + 20;
                mob.m_6674_(InteractionHand.MAIN_HAND);
                // Damage comes from the attack attribute with a minimum of 1, or 2.0 when the mob
                // has no such attribute.
                AttributeInstance damage = mob.m_21051_(Attributes.f_22281_);
                target.m_6469_(mob.m_269291_().m_269333_(mob),
                        damage == null ? 2.0F : (float) Math.max(1.0, damage.m_22135_()));
            }
        }

        /**
         * Navigation stops when the goal ends, so the mob does not keep walking toward a lost
         * target.
         */
        @Override
        public void m_8041_() {
            mob.m_21573_().m_26573_();
        }
    }
}
