/*
 * Keeps a client-side table of fighters built from a synced state tag, and draws their health
 * above them in the world and as two leader panels on the HUD. update rebuilds the table from the
 * "roster" list, tracks recent damage between consecutive running snapshots, and picks one alive
 * entry per side as leader. name, render, rarityFor and hud then all read that shared static
 * table. Entries are matched to live entities by numeric id, and also by uuid text when that text
 * is not empty. clear resets the table, the stored phase and both leaders.
 */
package com.melrino.vsfights;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

final class VsHealthRenderer {
    /**
     * damageAt is the tick of the latest health drop, or -100 when there is none, and damage is
     * the size of that drop; both drive the fading feedback overlay.
     */
    private record Entry(int id, String uuid, String name, Side side, int rarity, float health, float max,
                         boolean alive, int damageAt, float damage) {}

    private static final Map<Integer, Entry> entries = new HashMap<>();
    /**
     * Drops are only tracked when both this and the current phase are "running", so the first
     * running snapshot records no damage.
     */
    private static String previousPhase = "";
    /**
     * Each is the first alive entry of its side met while iterating the HashMap, so the choice
     * follows map order rather than roster order.
     */
    private static Entry redLeader, blueLeader;

    private VsHealthRenderer() {}

    static void clear() {
        entries.clear();
        previousPhase = "";
        blueLeader = redLeader = null;
    }

    /**
     * Builds a fresh map and then swaps it in, so fighters missing from the new roster disappear;
     * tick stamps any new drop.
     */
    static void update(CompoundTag state, int tick) {
        Map<Integer, Entry> next = new HashMap<>();
        String phase = state.m_128461_("phase");
        boolean running = phase.equals("running") && previousPhase.equals("running");
        for (Tag tag : state.m_128437_("roster", 10)) {
            CompoundTag row = (CompoundTag) tag;
            int id = row.m_128451_("id");
            Entry old = entries.get(id);
            // Rows explicitly marked healthValid false are skipped, while rows without that key
            // are kept.
            if (row.m_128441_("healthValid") && !row.m_128471_("healthValid")) continue;
            String uuid = row.m_128403_("uuid") ? row.m_128342_("uuid").toString() : row.m_128461_("uuid");
            float health = row.m_128457_("health"), max = row.m_128457_("max");
            // Dropping non-finite or non-positive max here keeps later health/max ratios
            // meaningful.
            if (!Float.isFinite(health) || !Float.isFinite(max) || max <= 0) continue;
            // A drop counts only when the id still carries the same uuid, and healing gives 0; for
            // example, old 20 and new 14.5 give a drop of 5.5.
            float drop = running && old != null && old.uuid.equals(uuid) ? Math.max(0, old.health - health) : 0;
            // Outside a running phase the damage fields reset to -100 and 0; a drop above .01
            // restamps them with this tick; otherwise the old values carry forward.
            next.put(id, new Entry(id, uuid, row.m_128461_("name"), Side.from(row.m_128451_("side")),
                    Rarity.from(row.m_128451_("rarity")).ordinal(), Math.max(0, health), max, row.m_128471_("alive"),
                    !running ? -100 : drop > .01 ? tick : old == null ? -100 : old.damageAt,
                    !running ? 0 : drop > .01 ? drop : old == null ? 0 : old.damage));
        }
        entries.clear();
        entries.putAll(next);
        previousPhase = phase;
        redLeader = blueLeader = null;
        for (Entry entry : entries.values()) {
            if (!entry.alive) continue;
            if (entry.side == Side.RED && redLeader == null) redLeader = entry;
            if (entry.side == Side.BLUE && blueLeader == null) blueLeader = entry;
        }
    }

    /**
     * Returns null when the uuid text is set but differs from the entity's, so a reused id does
     * not pick up a stale row.
     */
    private static Entry entry(LivingEntity entity) {
        Entry entry = entries.get(entity.m_19879_());
        return entry != null && (entry.uuid.isEmpty() || entry.uuid.equals(entity.m_20148_().toString())) ? entry : null;
    }

    /**
     * Returns -1 for unknown or dead fighters.
     */
    static int rarityFor(LivingEntity entity) { Entry entry = entry(entity); return entry != null && entry.alive ? entry.rarity : -1; }

    /**
     * Distance is compared squared on both sides; targetedOnly narrows display to the entity held
     * in one client field or the observed id.
     */
    private static boolean visible(LivingEntity entity, Entry entry) {
        Minecraft client = Minecraft.m_91087_();
        VsClientConfig config = VsClientConfig.get();
        return !(client.f_91080_ instanceof VsScreen) && config.health && VsClient.state().m_128471_("inside")
                && client.f_91074_ != null && !client.f_91066_.f_92062_ && entry != null && entry.alive
                && entity.m_6084_() && !entity.m_213877_() && Float.isFinite(entity.m_21223_())
                && Float.isFinite(entity.m_21233_()) && entity.m_21233_() > 0
                && client.f_91074_.m_20280_(entity) <= config.healthDistance * config.healthDistance
                && (!config.targetedOnly || client.f_91076_ == entity || VsClient.observedId() == entity.m_19879_());
    }

    /**
     * Hides the vanilla name tag for roster entities without checking visible, so the tag stays
     * hidden even beyond healthDistance.
     */
    static void name(RenderNameTagEvent event) {
        if (VsLabAssets.previewing()) return;
        if (event.getEntity() instanceof LivingEntity living && VsClientConfig.get().health
                && VsClient.state().m_128471_("inside") && entry(living) != null) event.setResult(Event.Result.DENY);
    }

    static void render(RenderLivingEvent.Post<?, ?> event) {
        if (VsLabAssets.previewing()) return;
        LivingEntity entity = event.getEntity();
        Entry entry = entry(entity);
        if (!visible(entity, entry)) return;
        Minecraft client = Minecraft.m_91087_();
        VsClientConfig config = VsClientConfig.get();
        PoseStack pose = event.getPoseStack();
        // Uses the entity's live health rather than the roster value, so the bar follows the
        // client between updates.
        float health = Math.max(0, entity.m_21223_()), max = entity.m_21233_();
        float ratio = Mth.m_14036_(health / max, 0, 1);
        int accent = config.lowHealth && ratio < .25f ? 0xF29C74 : entry.side.color;
        boolean feedback = config.damageFeedback && VsClient.state().m_128461_("phase").equals("running");
        pose.m_85836_();
        // Dividing out the model scale keeps labels the same size on scaled fighters; the later
        // negative x/y scale makes y grow downward as in GUI coordinates.
        float upright = 1 / FighterTuning.modelScale(entity);
        pose.m_85841_(upright, upright, upright);
        pose.m_85837_(0, entity.m_20206_() + .55, 0);
        pose.m_252781_(client.m_91290_().m_253208_());
        pose.m_85841_(-.025f, -.025f, .025f);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        MultiBufferSource buffers = event.getMultiBufferSource();
        boolean bar = config.healthMode == 0 || config.healthMode == 3;
        // Places the title above the bar; with barScale 1 and textScale 1 this is -(7+10+4) = -21,
        // or -20 without a bar.
        float label = bar ? -(7 * (float) config.barScale + 10 * (float) config.textScale + 4) : -(10 * (float) config.textScale + 10);
        if (config.names || config.teams) {
            String title = (config.teams ? VsClient.tr("team.vsfights." + entry.side.name().toLowerCase(Locale.ROOT)) + " · " : "")
                    + (config.names ? entry.name : "");
            drawText(client, event, title, label, VsUi.INK, (float) config.textScale);
        }
        if (bar) {
            float s = (float) config.barScale;
            VertexConsumer vertex = buffers.m_6299_(RenderType.m_269166_());
            // The background spans -30..30 with the fill inset by one unit; at ratio .5 the fill
            // runs from -29 to 0, and the decreasing z values keep the layers ordered.
            quad(vertex, matrix, -30 * s, -5 * s, 30 * s, s, .02f, 0xD30B1018);
            quad(vertex, matrix, (-29) * s, -4 * s, (-29 + 58 * ratio) * s, 0, .015f, 0xFF000000 | accent);
            // Shows, for 12 ticks after a hit, the lost segment from the fill's end to where
            // health+damage would reach, capped at the inner edge 29.
            if (feedback && VsClient.ticks() - entry.damageAt < 12 && entry.damage > 0)
                quad(vertex, matrix, (-29 + 58 * ratio) * s, -4 * s, Math.min(29, -29 + 58 * (health + entry.damage) / max) * s, 0, .01f, 0xFFE6D1AB);
        }
        String text = healthText(health, max, config);
        if (!text.isEmpty()) drawText(client, event, text, bar ? (float) config.barScale + 4 : -5, accent, (float) config.textScale);
        // The damage number lasts 18 ticks and rises .25 units per tick above the title.
        if (feedback && entry.damage > .01 && VsClient.ticks() - entry.damageAt < 18) {
            drawText(client, event, "−" + number(entry.damage), label - 12 - (VsClient.ticks() - entry.damageAt) * .25f,
                    0xF6AA92, (float) config.textScale);
        }
        pose.m_85849_();
    }

    /**
     * Text is cut to 190 width units and centred; y is divided by scale so callers pass unscaled
     * positions.
     */
    private static void drawText(Minecraft client, RenderLivingEvent.Post<?, ?> event, String text, float y, int color, float scale) {
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        text = client.f_91062_.m_92834_(text, 190);
        client.f_91062_.m_271703_(text, -client.f_91062_.m_92895_(text) / 2f, y / scale, 0xFF000000 | color, false,
                pose.m_85850_().m_252922_(), event.getMultiBufferSource(), Font.DisplayMode.NORMAL, 0, 15728880);
        pose.m_85849_();
    }

    private static void quad(VertexConsumer vertex, Matrix4f matrix, float x0, float y0, float x1, float y1, float z, int color) {
        // Unpacks ARGB; callers OR in 0xFF000000 when they need full opacity.
        int a = color >>> 24, r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        vertex.m_252986_(matrix, x0, y0, z).m_6122_(r, g, b, a).m_5752_();
        vertex.m_252986_(matrix, x0, y1, z).m_6122_(r, g, b, a).m_5752_();
        vertex.m_252986_(matrix, x1, y1, z).m_6122_(r, g, b, a).m_5752_();
        vertex.m_252986_(matrix, x1, y0, z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Examples: 12.0 gives "12", 12.5 gives "12.5", and 1234.6 gives "1235".
     */
    static String number(float value) { return value >= 1000 ? String.format(Locale.ROOT, "%.0f", value) : value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value); }

    /**
     * Mode 1 shows only the percent, mode 2 the values with "HP", and mode 3 both; other modes
     * follow the numbers and percent flags and return "" when both are off. Health 15 of 20 in
     * mode 3 gives "15 / 20 · 75%".
     */
    static String healthText(float health, float max, VsClientConfig config) {
        int percent = (int) Math.round(Mth.m_14008_((double) health / max, 0.0, 1.0) * 100.0);
        if (config.healthMode == 1) return "HP " + percent + "%";
        if (config.healthMode == 2) return number(health) + " / " + number(max) + " HP";
        boolean values = config.healthMode == 3 || config.numbers, pct = config.healthMode == 3 || config.percent;
        return (values ? number(health) + " / " + number(max) : "") + (values && pct ? " · " : "") + (pct ? percent + "%" : "");
    }

    static void hud(GuiGraphics graphics, int width, int height) {
        Minecraft client = Minecraft.m_91087_();
        VsClientConfig config = VsClientConfig.get();
        // bossMode 0 hides the panels, and bossMode 1 shows them only while the state's mode is 0.
        if (client.f_91073_ == null || config.bossMode == 0 || config.bossMode == 1 && VsClient.state().m_128451_("mode") != 0) return;
        Entry red = redLeader, blue = blueLeader, observed = entries.get(VsClient.observedId());
        // An alive observed fighter replaces its own side's leader.
        if (observed != null && observed.alive) {
            if (observed.side == Side.RED) red = observed;
            else if (observed.side == Side.BLUE) blue = observed;
        }
        // Each panel is at most 180 wide and sits 5 pixels from the screen centre.
        int panel = Math.min(180, (width - 28) / 2);
        int top = 43;
        int redX = width / 2 - panel - 5, blueX = width / 2 + 5;
        if (red != null) boss(graphics, red, redX, top, panel);
        if (blue != null) boss(graphics, blue, blueX, top, panel);
    }

    /**
     * Looks the entity up by id, rechecks uuid, liveness and finite health, then draws the name, a
     * bar and the value text using the live values.
     */
    private static void boss(GuiGraphics graphics, Entry entry, int x, int y, int panel) {
        Minecraft client = Minecraft.m_91087_();
        Entity entity = client.f_91073_.m_6815_(entry.id);
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || living.m_213877_()) return;
        if (!entry.uuid.isEmpty() && !entry.uuid.equals(living.m_20148_().toString())) return;
        float health = living.m_21223_(), max = living.m_21233_();
        if (!Float.isFinite(health) || !Float.isFinite(max) || max <= 0) return;
        VsUi.text(graphics, entry.name, x, y, panel, VsUi.INK);
        graphics.m_280509_(x, y + 11, x + panel, y + 16, 0xDF0B1018);
        graphics.m_280509_(x + 1, y + 12, x + 1 + (int) ((panel - 2) * Mth.m_14036_(health / max, 0, 1)), y + 15, 0xFF000000 | entry.side.color);
        VsUi.text(graphics, number(health) + " / " + number(max) + " HP · " + Math.round(Mth.m_14008_((double) health / max, 0.0, 1.0) * 100.0) + "%",
                x, y + 20, panel, entry.side.color);
    }
}
