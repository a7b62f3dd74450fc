/*
 * Keeps the client's copy of the match state that the server sends and drives the client side of a
 * fight from it: sounds, the result screen, fighter sizes, the HUD, tooltips and the menu key.
 * acceptState takes each server snapshot, stores a copy and works out what changed since the last
 * one, such as a new match, phase, tournament pairing or result. The client tick advances a shared
 * tick counter that countdowns, the kill feed and result animations measure time against. It also
 * clears everything when the world is left and re-applies fighter scales every tick. The nested
 * Registration class hooks the menu key and the thrown-egg renderer into the mod event bus.
 */
package com.melrino.vsfights;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "vsfights", value = Dist.CLIENT)
public final class VsClient {
    private static final KeyMapping MENU = new KeyMapping("key.vsfights.menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "key.categories.vsfights");
    /**
     * Last server snapshot; it is replaced, never edited, by acceptState and emptied when the
     * world is left.
     */
    private static CompoundTag state = new CompoundTag();
    private static boolean hadWorld;
    /**
     * Client-side clock in ticks since start, bumped once per client tick; the other tick fields
     * are stamps on this clock.
     */
    private static int ticks;
    private static int lastStateTick;
    private static int lastCounter = -1;
    /**
     * Starts far in the past so the result banner in hud stays hidden until a real result sets it.
     */
    private static int resultAt = -1000;
    private static int observed = -1;
    private static int lastThrow = -100;
    private static String presentedResult = "";
    private static String lastMatch = "";
    private static String lastTournament = "";
    /**
     * Managed fighters whose size differs from 100 percent, keyed by entity UUID; these are
     * re-applied every tick while a level is loaded.
     */
    private static final Map<UUID, ScaledFighter> scales = new HashMap<>();
    /**
     * Starts at a value the roster revision can't be expected to match, so the first snapshot from
     * inside an arena rebuilds the scale table.
     */
    private static long scaleRevision = Long.MIN_VALUE;
    private static String scaleMatch = "";
    private static ClientLevel scaleLevel;

    private VsClient() {
    }

    public static void acceptState(CompoundTag incoming) {
        // Read before the state is replaced, so a switch into the running phase can be detected
        // below.
        String previous = state.m_128461_("phase");
        String match = incoming.m_128461_("matchId");
        boolean inside = incoming.m_128471_("inside");
        // A different, non-empty match id means a new fight: effects from the old one are dropped
        // and spectating and countdown tracking start over.
        if (!lastMatch.isEmpty() && !match.isEmpty() && !lastMatch.equals(match)) {
            VsEffects.clear();
            observed = -1;
            lastCounter = -1;
        }
        if (!match.isEmpty()) {
            lastMatch = match;
        }
        state = incoming.m_6426_();
        lastStateTick = ticks;
        VsHealthRenderer.update(state, ticks);
        // The scale table is rebuilt when the player is outside, when the match changes, or when
        // the roster revision moves. Between these, the same roster is not parsed again.
        if (!inside || !match.equals(scaleMatch) || state.m_128454_("rosterRevision") != scaleRevision) {
            Map<UUID, ScaledFighter> desired = new HashMap<>();
            if (inside) {
                for (Tag entry : state.m_128437_("roster", 10)) {
                    CompoundTag row = (CompoundTag) entry;
                    int scale = FighterTuning.read(row.m_128469_("tuning")).scale();
                    // Only managed rows with a UUID and a size other than 100 are tracked;
                    // unscaled fighters need nothing applied.
                    if (row.m_128471_("managed") && row.m_128403_("uuid") && scale != 100) {
                        desired.put(row.m_128342_("uuid"), new ScaledFighter(row.m_128451_("id"), scale));
                    }
                }
            }
            // Entities dropped from the table are set back to 100 before the table is replaced.
            // Without this they would keep their last size.
            if (scaleLevel != null) {
                // Fighters no longer scaled go back to normal size.
                scales.forEach((uuid, oldScale) -> {
                    if (!desired.containsKey(uuid)) {
                        applyScale(scaleLevel, uuid, new ScaledFighter(oldScale.id(), 100));
                    }
                });
            }
            scales.clear();
            scales.putAll(desired);
            scaleRevision = state.m_128454_("rosterRevision");
            scaleMatch = inside ? match : "";
        }
        CompoundTag tournament = state.m_128469_("tournament");
        // The pairing key is round:match:red fighter, for example "2:1:..." for round 2, match 1;
        // it is empty when tournaments are off.
        String pair = tournament.m_128471_("enabled")
                ? tournament.m_128451_("round") + ":" + tournament.m_128451_("match") + ":" + tournament.m_128461_("currentRed") : "";
        // While the match is finished the stored key is frozen, so the result state can't make the
        // next pairing look unchanged or cause a sound.
        boolean pairOpening = !state.m_128461_("phase").equals("finished");
        if (inside && pairOpening && !pair.isEmpty() && !pair.equals(lastTournament) && tournament.m_128461_("champion").isEmpty()) {
            VsEffects.sound("tournament_advance", VsClientConfig.get().victoryVolume * 0.70);
        }
        if (pairOpening) {
            lastTournament = pair;
        }
        if (inside && state.m_128461_("phase").equals("running") && !previous.equals("running")) {
            VsEffects.sound("battle_start", VsClientConfig.get().summonVolume);
        }
        if (inside && state.m_128461_("phase").equals("finished")) {
            String id = state.m_128461_("resultId");
            if (id.isEmpty()) {
                // Without a server result id, the match id plus the result serial tell results
                // apart, so each result is shown only once.
                id = match + ":" + state.m_128451_("resultSerial");
            }
            if (!id.equals(presentedResult)) {
                presentedResult = id;
                resultAt = ticks;
                VsEffects.victory(state, ticks);
                // The results screen opens by itself only when no other screen is open, so it
                // never replaces one the player is using.
                if (VsClientConfig.get().autoResults && Minecraft.m_91087_().f_91080_ == null) {
                    Minecraft.m_91087_().m_91152_(new VsResultsScreen(state));
                }
            }
        }
        // An open menu is told of each snapshot so it can redraw from the new state.
        if (Minecraft.m_91087_().f_91080_ instanceof VsScreen screen) {
            screen.serverUpdated();
        }
    }

    public static CompoundTag stateForTests() {
        // Hands out a copy so callers can't change the live state.
        return state.m_6426_();
    }

    static boolean revealActiveForTests() {
        return VsEffects.active();
    }

    static CompoundTag state() {
        // Unlike stateForTests, this returns the live tag, so callers must only read it.
        return state;
    }

    public static void summon(Vec3 position, Rarity rarity) {
        VsEffects.begin(position, rarity, ticks);
    }

    public static void summon(Vec3 position, Rarity rarity, int style, int duration) {
        VsEffects.begin(position, rarity, style, duration, ticks);
    }

    static int ticks() {
        return ticks;
    }

    static int observedId() {
        return observed;
    }

    static void observe(int id) {
        observed = id;
    }

    static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    static boolean menuKey(int key, int scan) {
        return MENU.m_90832_(key, scan);
    }

    static String menuKeyName() {
        return MENU.m_90863_().getString();
    }

    static int countdownTicks() {
        // Counts down locally between snapshots: the server's countdown minus the ticks since the
        // last snapshot, never below 0. For example, countdown 45 received 5 ticks ago gives 40.
        return Math.max(0, state.m_128451_("countdown") - (ticks - lastStateTick));
    }

    static String clock(int duration) {
        // Turns ticks into minutes and seconds at 20 ticks per second; 1250 ticks is 62 seconds,
        // shown as "01:02". Negative input shows "00:00".
        int seconds = Math.max(0, duration) / 20;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    static String resultTitle(CompoundTag result) {
        String winner = result.m_128461_("winner");
        // A red or blue winner uses one shared result key with the team name as its argument; any
        // other winner value picks a key of its own.
        return tr(winner.equals("red") || winner.equals("blue") ? "ui.vsfights.result" : "ui.vsfights." + winner,
                tr("team.vsfights." + winner));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase only, so the counter moves one step per game tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ticks++;
        // On the first tick after the world goes away, all match state, effects and trackers are
        // reset, so nothing carries into the next world or server.
        if (hadWorld && mc.f_91073_ == null) {
            state = new CompoundTag();
            VsEffects.clear();
            VsHealthRenderer.clear();
            VsStateAssembler.clear();
            lastTournament = "";
            presentedResult = "";
            lastMatch = "";
            observed = -1;
            lastCounter = -1;
            lastThrow = -100;
        }
        // After a level change, the old table points at entities that are gone, so it is dropped
        // and the revision reset, and the next snapshot rebuilds it.
        if (mc.f_91073_ != scaleLevel) {
            if (scaleLevel != null) {
                scales.clear();
                scaleMatch = "";
                scaleRevision = Long.MIN_VALUE;
            }
            scaleLevel = mc.f_91073_;
        }
        if (scaleLevel != null) {
            // Sizes are applied again every tick, since a fighter that leaves and re-enters view
            // comes back as a new client entity at normal size.
            scales.forEach((id, scaled) -> applyScale(scaleLevel, id, scaled));
        }
        hadWorld = mc.f_91073_ != null;
        // One press opens the menu and asks the server for fresh data, but only with a player
        // present and no screen open.
        if (mc.f_91074_ != null && mc.f_91080_ == null && MENU.m_90859_()) {
            VsNetwork.request(0, 0, 0);
            mc.m_91152_(new VsScreen());
        }
        // Drop any further queued presses.
        while (MENU.m_90859_()) {
        }
        if (state.m_128471_("inside") && state.m_128461_("phase").equals("countdown")) {
            // Rounds the remaining ticks up to whole seconds: 40 ticks gives (40+19)/20 = 2, and
            // 41 gives 3. A sound plays only when this number changes.
            int count = (countdownTicks() + 19) / 20;
            if (count > 0 && count != lastCounter) {
                lastCounter = count;
                if (VsClientConfig.get().countdown) {
                    // The last three seconds have their own sounds; longer counts share one.
                    VsEffects.sound(count <= 3 ? "countdown_" + count : "countdown", VsClientConfig.get().summonVolume * 0.70);
                }
            }
        } else {
            // Outside a countdown the tracker resets, so the next countdown sounds from its first
            // second.
            lastCounter = -1;
        }
        VsEffects.tick(ticks);
        if (Boolean.getBoolean("vsfights.review")) {
            VsVisualTests.tick(event);
        }
    }

    private static void applyScale(ClientLevel level, UUID uuid, ScaledFighter scaled) {
        Entity entity = level.m_6815_(scaled.id());
        // The UUID check makes sure a reused entity id never resizes some other entity.
        if (entity != null && entity.m_20148_().equals(uuid)) {
            FighterTuning.setScale(entity, scaled.percent());
        }
    }

    private record ScaledFighter(int id, int percent) {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Only spawn eggs carrying a VSFights tag get the extra lines.
        if (!(stack.m_41720_() instanceof SpawnEggItem) || !stack.m_41782_() || !stack.m_41783_().m_128441_("VSFights")) {
            return;
        }
        CompoundTag choices = stack.m_41783_().m_128469_("VSFights");
        Rarity rarity = Rarity.from(choices.m_128451_("rarity"));
        Side side = Side.from(choices.m_128451_("team"));
        event.getToolTip().add(Component.m_237110_("tooltip.vsfights.rarity", Component.m_237115_("rarity.vsfights." + rarity.name().toLowerCase(Locale.ROOT))).m_130938_(s -> s.m_178520_(rarity.color)));
        event.getToolTip().add(Component.m_237110_("tooltip.vsfights.team", Component.m_237115_("team.vsfights." + side.name().toLowerCase(Locale.ROOT))).m_130938_(s -> s.m_178520_(side.color)));
        // The style index is clamped into the range of SummonStyle values, so a bad or
        // out-of-range number still maps to a key.
        event.getToolTip().add(Component.m_237115_("style.vsfights." + Math.max(0, Math.min(SummonStyle.values().length - 1, choices.m_128451_("style")))).m_130938_(s -> s.m_178520_(VsUi.MUTED)));
    }

    private static void throwSound(PlayerInteractEvent event) {
        // Plays only on the client side, inside an arena during staging or after a finish. It
        // waits at least 4 ticks since the last throw, so the item and block click events for one
        // use give one sound.
        if (event.getLevel().f_46443_ && state.m_128471_("inside")
                && (state.m_128461_("phase").equals("staging") || state.m_128461_("phase").equals("finished"))
                && event.getItemStack().m_41720_() instanceof SpawnEggItem && ticks - lastThrow >= 4) {
            lastThrow = ticks;
            VsEffects.sound("egg_throw", VsClientConfig.get().uiVolume);
        }
    }

    /**
     * Listens to cancelled events too, so the sound plays even when another handler blocks the
     * click.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void eggItem(PlayerInteractEvent.RightClickItem event) {
        throwSound(event);
    }

    @SubscribeEvent(receiveCanceled = true)
    public static void eggBlock(PlayerInteractEvent.RightClickBlock event) {
        throwSound(event);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        VsEffects.camera(event, ticks);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        VsSummonRenderer.render(event);
    }

    @SubscribeEvent
    public static void health(RenderLivingEvent.Post<?, ?> event) {
        VsHealthRenderer.render(event);
        VsSummonRenderer.aura(event);
    }

    @SubscribeEvent
    public static void name(RenderNameTagEvent event) {
        VsHealthRenderer.name(event);
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing while the GUI is hidden, a screen is open, or there is no player.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();
        VsEffects.hud(g, w, h, ticks);
        if (!state.m_128471_("inside")) {
            return;
        }
        String phase = state.m_128461_("phase");
        // While fighting or finished, the bar shows surviving counts; before that it shows the
        // roster size of each side.
        boolean live = phase.equals("running") || phase.equals("finished");
        int red = state.m_128451_(live ? "redAlive" : "red");
        int blue = state.m_128451_(live ? "blueAlive" : "blue");
        // The bar is at most 226 pixels wide and keeps an 8-pixel margin on narrow windows: w=200
        // gives width 184 and x 8.
        int width = Math.min(226, w - 16);
        int x = (w - width) / 2;
        g.m_280509_(x, 6, x + width, 35, 0xE8101722);
        g.m_280509_(x, 6, x + width / 2 - 16, 8, 0xFF000000 | Side.RED.color);
        g.m_280509_(x + width / 2 + 16, 6, x + width, 8, 0xFF000000 | Side.BLUE.color);
        VsUi.text(g, tr("team.vsfights.red") + " " + red, x + 8, 12, width / 2 - 24, Side.RED.color);
        String blueText = tr("team.vsfights.blue") + " " + blue;
        // The blue count is drawn right-aligned by subtracting its measured text width from the
        // right edge.
        g.m_280056_(mc.f_91062_, blueText, x + width - 8 - mc.f_91062_.m_92895_(blueText), 12, Side.BLUE.color, false);
        g.m_280137_(mc.f_91062_, "VS", w / 2, 11, VsUi.GOLD);
        // Finished shows the result, building shows progress, staging shows eggs still pending,
        // and running shows the clock. Any other phase shows its own label.
        String detail = phase.equals("finished") ? resultTitle(state)
                : phase.equals("building") ? tr("ui.vsfights.building", state.m_128451_("progress"))
                : phase.equals("staging") && state.m_128451_("pending") > 0 ? tr("ui.vsfights.opening", state.m_128451_("pending"))
                : phase.equals("running") ? clock(state.m_128451_("remaining")) + " · " + tr("phase.vsfights.running")
                : tr("phase.vsfights." + phase);
        VsUi.center(g, detail, w / 2, 24, width - 12, VsUi.MUTED);
        VsUi.text(g, menuKeyName() + " " + tr("ui.vsfights.menu"), 8, 8, Math.max(0, x - 16), VsUi.MUTED);
        if (!phase.equals("finished")) {
            VsHealthRenderer.hud(g, w, h);
        }
        VsClientConfig c = VsClientConfig.get();
        if (c.killFeed) {
            // The feed moves lower when boss mode is not 0, below whatever the health HUD draws
            // there.
            int feedY = c.bossMode == 0 ? 46 : 83;
            ListTag feed = state.m_128437_("feed", 10);
            int shown = 0;
            // Walks from the newest entry back and stops after 4 visible ones.
            for (int i = feed.size() - 1; i >= 0 && shown < 4; i--) {
                CompoundTag e = feed.m_128728_(i);
                // An entry's age is its server age plus ticks since the snapshot. With feedSeconds
                // 5, an entry aged 30 ticks 10 ticks ago (40 in all) is still within 100 and
                // shows.
                if (e.m_128451_("age") + ticks - lastStateTick <= c.feedSeconds * 20) {
                    int fw = Math.min(w - 16, 220);
                    g.m_280509_(8, feedY - 2, 8 + fw, feedY + 11, 0xB80F1722);
                    VsUi.text(g, e.m_128461_("text"), 12, feedY, fw - 8, VsUi.INK);
                    feedY += 15;
                    shown++;
                }
            }
        }
        if (c.countdown && phase.equals("countdown")) {
            int count = (countdownTicks() + 19) / 20;
            String text = count > 0 ? Integer.toString(count) : tr("ui.vsfights.fight");
            // The count is drawn three times larger at the screen centre inside a pushed pose. The
            // pop afterwards stops the scale from leaking into later drawing.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2.0F, h / 2.0F - 12.0F, 0.0F);
            g.m_280168_().m_85841_(3.0F, 3.0F, 1.0F);
            g.m_280137_(mc.f_91062_, text, 0, 0, VsUi.GOLD);
            g.m_280168_().m_85849_();
            VsUi.center(g, tr("ui.vsfights.versus", state.m_128451_("red"), state.m_128451_("blue")), w / 2, h / 2 + 24, w - 24, VsUi.INK);
        }
        // The result banner shows for 100 ticks after the result was first seen.
        if (phase.equals("finished") && ticks - resultAt < 100 && c.cinematic) {
            int age = ticks - resultAt;
            // Without reduced flashing the banner shrinks from 1.45 at age 0 to 1.325 at age 6,
            // then stays at 1.2 from age 12.
            float scale = c.reducedFlashing ? 1.2F : 1.2F + 0.25F * Math.max(0.0F, 1.0F - age / 12.0F);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2.0F, h / 2.0F - 10.0F, 0.0F);
            g.m_280168_().m_85841_(scale, scale, 1.0F);
            // The width limit is divided by the scale, so the scaled text still fits the screen.
            VsUi.center(g, resultTitle(state), 0, 0, (int) ((w - 24) / scale), VsUi.GOLD);
            g.m_280168_().m_85849_();
            VsUi.center(g, tr("ui.vsfights.result_hint", menuKeyName()), w / 2, h / 2 + 14, w - 16, VsUi.MUTED);
        }
    }

    /**
     * Registers on the mod bus, where key mappings and entity renderers are registered at load
     * time.
     */
    @Mod.EventBusSubscriber(modid = "vsfights", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(MENU);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(VsContent.BATTLE_EGG.get(), ThrownItemRenderer::new);
        }
    }
}
