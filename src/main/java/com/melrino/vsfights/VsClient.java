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
import net.minecraft.world.entity.EntityType;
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
    private static CompoundTag state = new CompoundTag();
    private static boolean hadWorld;
    private static int ticks;
    private static int lastStateTick;
    private static int lastCounter = -1;
    /**
     * Starts far enough back that ticks - resultAt is at least 100, so no result banner shows
     * before a real result.
     */
    private static int resultAt = -1000;
    private static int observed = -1;
    /**
     * Starts far enough back that the first throw passes the 4-tick gap.
     */
    private static int lastThrow = -100;
    private static String presentedResult = "";
    private static String lastMatch = "";
    private static String lastTournament = "";
    private static final Map<UUID, ScaledFighter> scales = new HashMap<>();
    /**
     * Sentinel that no roster revision should match, so the first state inside an arena builds the
     * set.
     */
    private static long scaleRevision = Long.MIN_VALUE;
    private static String scaleMatch = "";
    private static ClientLevel scaleLevel;

    private VsClient() {
    }

    public static void acceptState(CompoundTag incoming) {
        String previous = state.getString("phase");
        String match = incoming.getString("matchId");
        boolean inside = incoming.getBoolean("inside");
        // An empty match id never counts as a change, and it leaves lastMatch as it was.
        if (!lastMatch.isEmpty() && !match.isEmpty() && !lastMatch.equals(match)) {
            VsEffects.clear();
            observed = -1;
            lastCounter = -1;
        }
        if (!match.isEmpty()) {
            lastMatch = match;
        }
        // Keeps a copy, so later changes to the incoming tag don't reach state. The arrival tick
        // is the base for the countdown and feed ages.
        state = incoming.copy();
        lastStateTick = ticks;
        VsHealthRenderer.update(state, ticks);
        // Rebuilds the scaled set on leaving the arena, on a match change, or on a new roster
        // revision. Otherwise the stored set is kept.
        if (!inside || !match.equals(scaleMatch) || state.getLong("rosterRevision") != scaleRevision) {
            Map<UUID, ScaledFighter> desired = new HashMap<>();
            if (inside) {
                for (Tag entry : state.getList("roster", Tag.TAG_COMPOUND)) {
                    CompoundTag row = (CompoundTag) entry;
                    int scale = FighterTuning.read(row.getCompound("tuning")).scale();
                    // Only managed rows with a UUID and a scale other than 100 are tracked. Scale
                    // 100 is normal size and needs no upkeep.
                    if (row.getBoolean("managed") && row.hasUUID("uuid") && scale != 100) {
                        desired.put(row.getUUID("uuid"), new ScaledFighter(row.getInt("id"), scale));
                    }
                }
            }
            // This must run before scales.clear(), because the old map is the only record of who
            // was resized.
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
            scaleRevision = state.getLong("rosterRevision");
            // Outside the arena scaleMatch is left empty, so coming back into the same match
            // rebuilds the set.
            scaleMatch = inside ? match : "";
        }
        CompoundTag tournament = state.getCompound("tournament");
        String pair = tournament.getBoolean("enabled")
                ? tournament.getInt("round") + ":" + tournament.getInt("match") + ":" + tournament.getString("currentRed") : "";
        // lastTournament is frozen while the phase is finished. The next opening phase with a new
        // round:match:red key then plays the advance sound once.
        boolean pairOpening = !state.getString("phase").equals("finished");
        if (inside && pairOpening && !pair.isEmpty() && !pair.equals(lastTournament) && tournament.getString("champion").isEmpty()) {
            VsEffects.sound("tournament_advance", VsClientConfig.get().victoryVolume * 0.70);
        }
        if (pairOpening) {
            lastTournament = pair;
        }
        // Plays only on the transition into running, not on every update while running.
        if (inside && state.getString("phase").equals("running") && !previous.equals("running")) {
            VsEffects.sound("battle_start", VsClientConfig.get().summonVolume);
        }
        if (inside && state.getString("phase").equals("finished")) {
            String id = state.getString("resultId");
            // Falls back to the match id plus the result serial. Each id is presented only once.
            if (id.isEmpty()) {
                id = match + ":" + state.getInt("resultSerial");
            }
            if (!id.equals(presentedResult)) {
                presentedResult = id;
                resultAt = ticks;
                VsEffects.victory(state, ticks);
                // Never replaces a screen that is already open.
                if (VsClientConfig.get().autoResults && Minecraft.getInstance().screen == null) {
                    Minecraft.getInstance().setScreen(new VsResultsScreen(state));
                }
            }
        }
        if (Minecraft.getInstance().screen instanceof VsScreen screen) {
            screen.serverUpdated();
        }
    }

    public static CompoundTag stateForTests() {
        return state.copy();
    }

    static boolean revealActiveForTests() {
        return VsEffects.active();
    }

    static CompoundTag state() {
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
        return Component.translatable(key, args).getString();
    }

    static boolean menuKey(int key, int scan) {
        return MENU.matches(key, scan);
    }

    static String menuKeyName() {
        return MENU.getTranslatedKeyMessage().getString();
    }

    static int countdownTicks() {
        // Extrapolates between server updates: the last sent countdown minus ticks since it
        // arrived, never below 0. For example, 60 received 25 ticks ago gives 35.
        return Math.max(0, state.getInt("countdown") - (ticks - lastStateTick));
    }

    static String clock(int duration) {
        // 20 ticks per second, so 2500 ticks gives 125 s, shown as "02:05". Negative input shows
        // "00:00".
        int seconds = Math.max(0, duration) / 20;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    static String resultTitle(CompoundTag result) {
        String winner = result.getString("winner");
        // Red and blue share one result key with the team name as its argument. Any other winner
        // value uses its own key.
        return tr(winner.equals("red") || winner.equals("blue") ? "ui.vsfights.result" : "ui.vsfights." + winner,
                tr("team.vsfights." + winner));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ticks++;
        // Runs once per world exit, because hadWorld is updated only after this check.
        if (hadWorld && mc.level == null) {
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
        // On a level change the map is dropped without resizing. Its entities belong to the old
        // level.
        if (mc.level != scaleLevel) {
            if (scaleLevel != null) {
                scales.clear();
                scaleMatch = "";
                scaleRevision = Long.MIN_VALUE;
            }
            scaleLevel = mc.level;
        }
        // Scales are applied again every tick, so fighters that show up in the level later still
        // get resized.
        if (scaleLevel != null) {
            scales.forEach((id, scaled) -> applyScale(scaleLevel, id, scaled));
        }
        hadWorld = mc.level != null;
        // Opens only in a world with no screen open. The request is sent before the screen is
        // shown.
        if (mc.player != null && mc.screen == null && MENU.consumeClick()) {
            VsNetwork.request(0, 0, 0);
            mc.setScreen(new VsScreen());
        }
        // Drop any further queued presses.
        while (MENU.consumeClick()) {
        }
        if (state.getBoolean("inside") && state.getString("phase").equals("countdown")) {
            // Rounds up to whole seconds: 41 ticks gives 3, 40 gives 2, 1 gives 1, and only 0
            // gives 0.
            int count = (countdownTicks() + 19) / 20;
            // Plays one sound per whole second. Counts of 3 or less get their own numbered sound.
            if (count > 0 && count != lastCounter) {
                lastCounter = count;
                if (VsClientConfig.get().countdown) {
                    VsEffects.sound(count <= 3 ? "countdown_" + count : "countdown", VsClientConfig.get().summonVolume * 0.70);
                }
            }
        } else {
            // Resetting here lets the next countdown replay every number, even when it lands on
            // the same counts.
            lastCounter = -1;
        }
        VsEffects.tick(ticks);
        if (Boolean.getBoolean("vsfights.review")) {
            VsVisualTests.tick(event);
        }
    }

    private static void applyScale(ClientLevel level, UUID uuid, ScaledFighter scaled) {
        Entity entity = level.getEntity(scaled.id());
        // The UUID check skips a different entity that now holds the same numeric id.
        if (entity != null && entity.getUUID().equals(uuid)) {
            FighterTuning.setScale(entity, scaled.percent());
        }
    }

    private record ScaledFighter(int id, int percent) {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof SpawnEggItem) || !stack.hasTag() || !stack.getTag().contains("VSFights")) {
            return;
        }
        CompoundTag style = stack.getTag().getCompound("VSFights");
        Rarity rarity = Rarity.from(style.getInt("rarity"));
        Side side = Side.from(style.getInt("team"));
        event.getToolTip().add(Component.translatable("tooltip.vsfights.rarity", Component.translatable("rarity.vsfights." + rarity.name().toLowerCase(Locale.ROOT))).withStyle(s -> s.withColor(rarity.color)));
        event.getToolTip().add(Component.translatable("tooltip.vsfights.team", Component.translatable("team.vsfights." + side.name().toLowerCase(Locale.ROOT))).withStyle(s -> s.withColor(side.color)));
        // Clamps the stored style to a valid SummonStyle index, so out-of-range tags still get a
        // key.
        event.getToolTip().add(Component.translatable("style.vsfights." + Math.max(0, Math.min(SummonStyle.values().length - 1, style.getInt("style")))).withStyle(s -> s.withColor(0x9AAABE)));
    }

    private static void throwSound(PlayerInteractEvent event) {
        // Sounds only during staging or finished, at most once every 4 ticks. If both right-click
        // events fire for one use, only one sound plays.
        if (event.getLevel().isClientSide && state.getBoolean("inside")
                && (state.getString("phase").equals("staging") || state.getString("phase").equals("finished"))
                && event.getItemStack().getItem() instanceof SpawnEggItem && ticks - lastThrow >= 4) {
            lastThrow = ticks;
            VsEffects.sound("egg_throw", VsClientConfig.get().uiVolume);
        }
    }

    /**
     * receiveCanceled lets the sound play even when another handler cancels the interaction.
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
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.screen != null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = event.getWindow().getGuiScaledWidth();
        int h = event.getWindow().getGuiScaledHeight();
        VsEffects.hud(g, w, h, ticks);
        if (!state.getBoolean("inside")) {
            return;
        }
        String phase = state.getString("phase");
        // Running and finished show fighters still alive. Earlier phases show the team totals.
        boolean live = phase.equals("running") || phase.equals("finished");
        int red = state.getInt(live ? "redAlive" : "red");
        int blue = state.getInt(live ? "blueAlive" : "blue");
        // The panel is at most 226 wide, with an 8 px margin on each side on narrow windows.
        int width = Math.min(226, w - 16);
        int x = (w - width) / 2;
        g.fill(x, 6, x + width, 35, 0xE8101722);
        g.fill(x, 6, x + width / 2 - 16, 8, 0xFF000000 | Side.RED.color);
        g.fill(x + width / 2 + 16, 6, x + width, 8, 0xFF000000 | Side.BLUE.color);
        VsUi.text(g, tr("team.vsfights.red") + " " + red, x + 8, 12, width / 2 - 24, Side.RED.color);
        String blueText = tr("team.vsfights.blue") + " " + blue;
        g.drawString(mc.font, blueText, x + width - 8 - mc.font.width(blueText), 12, Side.BLUE.color, false);
        g.drawCenteredString(mc.font, "VS", w / 2, 11, 0xE8C477);
        String detail = phase.equals("finished") ? resultTitle(state)
                : phase.equals("building") ? tr("ui.vsfights.building", state.getInt("progress"))
                : phase.equals("staging") && state.getInt("pending") > 0 ? tr("ui.vsfights.opening", state.getInt("pending"))
                : phase.equals("running") ? clock(state.getInt("remaining")) + " · " + tr("phase.vsfights.running")
                : tr("phase.vsfights." + phase);
        VsUi.center(g, detail, w / 2, 24, width - 12, 0x9AAABE);
        VsUi.text(g, menuKeyName() + " " + tr("ui.vsfights.menu"), 8, 8, Math.max(0, x - 16), 0x9AAABE);
        if (!phase.equals("finished")) {
            VsHealthRenderer.hud(g, w, h);
        }
        VsClientConfig c = VsClientConfig.get();
        if (c.killFeed) {
            // The feed starts lower when bossMode isn't 0.
            int feedY = c.bossMode == 0 ? 46 : 83;
            ListTag feed = state.getList("feed", Tag.TAG_COMPOUND);
            int shown = 0;
            // Newest entries first, at most 4. An entry's age is advanced by ticks since the last
            // state, so with feedSeconds 5 it hides after 100 ticks.
            for (int i = feed.size() - 1; i >= 0 && shown < 4; i--) {
                CompoundTag e = feed.getCompound(i);
                if (e.getInt("age") + ticks - lastStateTick <= c.feedSeconds * 20) {
                    int fw = Math.min(w - 16, 220);
                    g.fill(8, feedY - 2, 8 + fw, feedY + 11, 0xB80F1722);
                    VsUi.text(g, e.getString("text"), 12, feedY, fw - 8, 0xE9EEF5);
                    feedY += 15;
                    shown++;
                }
            }
        }
        if (c.countdown && phase.equals("countdown")) {
            int count = (countdownTicks() + 19) / 20;
            String text = count > 0 ? Integer.toString(count) : tr("ui.vsfights.fight");
            g.pose().pushPose();
            g.pose().translate(w / 2.0F, h / 2.0F - 12.0F, 0.0F);
            g.pose().scale(3.0F, 3.0F, 1.0F);
            g.drawCenteredString(mc.font, text, 0, 0, 0xE8C477);
            g.pose().popPose();
            VsUi.center(g, tr("ui.vsfights.versus", state.getInt("red"), state.getInt("blue")), w / 2, h / 2 + 24, w - 24, 0xE9EEF5);
        }
        if (phase.equals("finished") && ticks - resultAt < 100 && c.cinematic) {
            int age = ticks - resultAt;
            // The banner starts at 1.45 and shrinks to 1.2 by age 12. With reducedFlashing it
            // stays at 1.2.
            float scale = c.reducedFlashing ? 1.2F : 1.2F + 0.25F * Math.max(0.0F, 1.0F - age / 12.0F);
            g.pose().pushPose();
            g.pose().translate(w / 2.0F, h / 2.0F - 10.0F, 0.0F);
            g.pose().scale(scale, scale, 1.0F);
            // The width is divided by the scale, so the scaled title still fits inside w - 24.
            VsUi.center(g, resultTitle(state), 0, 0, (int) ((w - 24) / scale), 0xE8C477);
            g.pose().popPose();
            VsUi.center(g, tr("ui.vsfights.result_hint", menuKeyName()), w / 2, h / 2 + 14, w - 16, 0x9AAABE);
        }
    }

    /**
     * Key mappings and entity renderers are registered on the mod bus, not the game event bus.
     */
    @Mod.EventBusSubscriber(modid = "vsfights", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(MENU);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer((EntityType) VsContent.BATTLE_EGG.get(), ThrownItemRenderer::new);
        }
    }
}
