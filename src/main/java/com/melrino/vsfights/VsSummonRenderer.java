/*
 * Draws summon-reveal effects and rarity auras as world-space quads built from rings,
 * camera-facing beams, fan discs and textured rune squares. render runs on level stage events: at
 * AFTER_SOLID_BLOCKS it only resets the aura counter, and at AFTER_PARTICLES it walks the reveal
 * list, culls each entry by age, distance and frustum, and calls sequence to layer the shapes for
 * that reveal's style and rarity before flushing BUFFER once. aura runs per rendered living entity
 * and writes a ground ring, plus orbits for high tiers, into that event's own buffer source. The
 * static fields vertices, matrix, camera, budget, drawn and widthScale are shared scratch state
 * that each entry point sets before calling the drawing helpers, and every quad costs four
 * vertices of budget.
 */
package com.melrino.vsfights;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;

/**
 * Subclasses RenderType so the static fields below can reach its protected factory method and
 * state-shard constants; the private constructor is never called here.
 */
final class VsSummonRenderer extends RenderType
{
    private static final ResourceLocation RUNE_ART = new ResourceLocation("vsfights", "textures/gui/arcane_atlas.png");
    /**
     * Textured render type that samples RUNE_ART; artQuad fetches its consumer from BUFFER on
     * every call.
     */
    private static final RenderType RUNE = m_173215_("vsfights_rune_art", DefaultVertexFormat.f_85819_, VertexFormat.Mode.QUADS,
            4096, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172820_))
            .m_173290_(new RenderStateShard.TextureStateShard(RUNE_ART, true, false))
            .m_110685_(f_110139_).m_110661_(f_110110_)
            .m_110687_(f_110115_).m_110663_(f_110113_)
            .m_110675_(f_110126_).m_110691_(false));
    /**
     * Untextured colour quads with the largest buffer, used for all glowing lines and rings; it
     * differs from SHADOW in its shader and transparency shards.
     */
    private static final RenderType GLOW = m_173215_("vsfights_summon_light", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 65536, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173091_)
            .m_110685_(f_110136_).m_110661_(f_110110_)
            .m_110687_(f_110115_).m_110663_(f_110113_)
            .m_110675_(f_110126_).m_110691_(false));
    /**
     * Colour quads for the dark discs drawn under seals and portals.
     */
    private static final RenderType SHADOW = m_173215_("vsfights_summon_shadow", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true, RenderType.CompositeState.m_110628_()
            .m_173292_(f_173104_)
            .m_110685_(f_110139_).m_110661_(f_110110_)
            .m_110687_(f_110115_).m_110663_(f_110113_)
            .m_110675_(f_110126_).m_110691_(false));
    /**
     * Batch source owned by this class for the reveal pass; nothing written to it is drawn until
     * render flushes it after the loop.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(new BufferBuilder(65536));
    /**
     * Consumer that quad writes to; callers switch it between GLOW and SHADOW before each shape,
     * so it must be set before any helper runs.
     */
    private static VertexConsumer vertices;
    /**
     * Pose matrix applied to every vertex, captured after the entry point has moved the pose
     * stack.
     */
    private static Matrix4f matrix;
    /**
     * In render this is the camera's world position; in aura it is the camera position relative to
     * the entity, because aura geometry is built in entity-local space. beam and runePillar use it
     * to face the viewer.
     */
    private static Vec3 camera;
    /**
     * Vertices left to emit; quad and artQuad refuse to draw once fewer than 4 remain.
     */
    private static int budget;
    private static int drawn;
    /**
     * Counts published by the last AFTER_PARTICLES pass for the test accessors.
     */
    private static int lastVertices;
    private static int lastTextured;
    private static int textured;
    /**
     * Multiplier on beam half-width; sequence sets it to .8 on quality 2, so aura resets it to 1
     * before drawing.
     */
    private static double widthScale = 1;
    /**
     * Auras drawn since the last AFTER_SOLID_BLOCKS stage, capping how many aura calls draw in one
     * frame.
     */
    private static int auras;

    private VsSummonRenderer()
    {
        super("unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256,
                false, false, () -> {}, () -> {});
    }

    /**
     * Returns the vertex total from the most recent AFTER_PARTICLES pass, including textured ones;
     * 0 when that pass exited early.
     */
    static int renderedVerticesForTests()
    {
        return lastVertices;
    }

    /**
     * Returns only the rune-art vertices from the most recent AFTER_PARTICLES pass.
     */
    static int texturedVerticesForTests()
    {
        return lastTextured;
    }

    static void render(RenderLevelStageEvent event)
    {
        // This stage only zeroes the aura counter, so the cap in aura restarts each frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS)
        {
            auras = 0;
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        VsClientConfig config = VsClientConfig.get();
        // Cleared before the early exits so a frame with effects off reports zero rather than the
        // previous frame's counts.
        lastVertices = 0;
        lastTextured = 0;
        if (mc.f_91073_ == null || mc.f_91074_ == null || !config.summonEffects
                || !config.showCosmeticGlow || config.intensity <= 0) return;
        camera = event.getCamera().m_90583_();
        // Per-frame vertex budget, scaled by quality
        budget = !config.cinematic || config.quality == 2 ? 6500
                : config.quality == 1 ? 26000 : 54000;
        // Example: non-cinematic or quality 2 gives 6500 vertices, about 1625 quads, shared by
        // every reveal this frame.
        drawn = 0;
        textured = 0;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Moving the pose by minus the camera position lets the helpers pass world coordinates
        // straight to the matrix captured next.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        matrix = pose.m_85850_().m_252922_();
        int emitters = 0;
        // Emitter cap follows the same quality split as the budget: 4, 8 or 12 reveals.
        int max = !config.cinematic || config.quality == 2 ? 4
                : config.quality == 1 ? 8 : 12;
        List<VsEffects.Reveal> reveals = VsEffects.reveals();
        // Walks the list from the end backwards, so when the emitter cap or budget runs out, the
        // entries nearest the end are the ones drawn.
        for (int i = reveals.size() - 1; i >= 0 && emitters < max && budget > 0; i--)
        {
            VsEffects.Reveal reveal = reveals.get(i);
            // Age in ticks with the partial tick added, so motion is smooth between ticks; it is
            // negative before the reveal starts.
            double age = VsClient.ticks() + event.getPartialTick() - reveal.start();
            // Skips style 10, reveals not yet started, those more than 28 ticks past their
            // duration (when sequence's fade reaches zero), and those whose squared distance to
            // the camera exceeds 9216, which is 96 squared.
            if (reveal.style() == 10 || age < 0 || age > reveal.duration() + 28
                    || reveal.at().m_82557_(camera) > 9216) continue;
            // Culls against a box 16 wide reaching from 1 below to 20 above the reveal point,
            // enough to hold the tallest beams.
            if (!event.getFrustum().m_113029_(new AABB(reveal.at().m_82520_(-8, -1, -8), reveal.at().m_82520_(8, 20, 8))))
                continue;
            emitters++;
            sequence(reveal, age, config);
        }
        // One flush draws everything the loop wrote into BUFFER, before the pose is popped.
        BUFFER.m_109911_();
        pose.m_85849_();
        lastVertices = drawn;
        lastTextured = textured;
    }

    /**
     * Runs for each rendered living entity; draws into the event's buffer source, so its output is
     * flushed by the entity rendering rather than by render.
     */
    static void aura(RenderLivingEvent.Post<?, ?> event)
    {
        Minecraft mc = Minecraft.m_91087_();
        VsClientConfig config = VsClientConfig.get();
        if (mc.f_91074_ == null || mc.f_91080_ != null || !config.showCosmeticGlow
                || !config.summonEffects || config.intensity <= 0) return;
        // Only tier 2 and up gets an aura; the per-frame cap is 6, 16 or 28 by quality, and
        // entities whose squared distance from the player exceeds 1024 (32 squared) are skipped.
        int tier = VsHealthRenderer.rarityFor(event.getEntity());
        if (tier < 2 || auras >= (config.quality == 2 ? 6
                : config.quality == 1 ? 16 : 28)
                || mc.f_91074_.m_20280_(event.getEntity()) > 1024) return;
        auras++;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Undo the fighter model scale so the aura keeps world size
        float inverse = 1 / FighterTuning.modelScale(event.getEntity());
        pose.m_85841_(inverse, inverse, inverse);
        matrix = pose.m_85850_().m_252922_();
        // Subtracting the entity position makes the camera relative to the entity origin, matching
        // the local coordinates the ring is built in.
        camera = mc.f_91063_.m_109153_().m_90583_()
                .m_82546_(event.getEntity().m_20182_());
        vertices = event.getMultiBufferSource().m_6299_(GLOW);
        // Each aura has its own 1200-vertex budget, separate from the frame budget of render.
        budget = 1200;
        drawn = 0;
        widthScale = 1;
        // Example: an entity width of .6 gives .42; the radius is clamped to .32–2.4.
        double radius = Math.max(.32, Math.min(2.4,
                event.getEntity().m_20205_() * .7));
        int color = tint(Rarity.from(tier), VsClient.ticks(), 0);
        // With intensity 1 the core ring has alpha 80 and its halo 16.
        int alpha = (int) (80 * config.intensity);
        ring(new Vec3(0, .025, 0), radius, .015, color, alpha,
                config.quality == 2 ? 16 : 28, VsClient.ticks() * .01);
        // Tier 4 and up in cinematic mode at quality 0 or 1 adds an orbit at 48% of entity height
        // at a quarter of the ring's alpha.
        if (tier >= 4 && config.cinematic && config.quality < 2)
            orbit(new Vec3(0, event.getEntity().m_20206_() * .48, 0), radius,
                    VsClient.ticks() * .015, 0, color, alpha / 4, 24);
        pose.m_85849_();
    }

    /**
     * Draws one reveal from its age: a shadow disc and rune art in cinematic mode, then the
     * style-specific shapes, a crown for the highest rarities, and expanding rings once the
     * duration is over.
     */
    private static void sequence(VsEffects.Reveal reveal, double age, VsClientConfig config)
    {
        // progress runs 0→1 over the duration and after counts ticks past it. fade reaches 1 at
        // progress .3 (.25 + .3·2.5), then after the duration falls as (1 − after/28)²: 14 ticks
        // after gives .25 and 28 gives 0.
        double progress = Mth.m_14008_(age / reveal.duration(), 0, 1);
        double after = Math.max(0, age - reveal.duration());
        double fade = after > 0 ? Math.pow(Math.max(0, 1 - after / 28), 2) : Math.min(1, .25 + progress * 2.5);
        // Example: ordinal 2 at intensity 1 gives power .81 and radius .7 + .81·1.15 ≈ 1.63, or
        // about 1.31 at quality 2.
        double power = (.55 + reveal.rarity().ordinal() * .13) * config.intensity;
        double radius = (.7 + power * 1.15) * (config.quality == 2 ? .8 : 1);
        // Eases from 0 to 1 with a fast start and a slow finish.
        double open = Math.sin(progress * Math.PI / 2);
        int color = tint(reveal.rarity(), age, 0);
        int alpha = (int) ((config.reducedFlashing ? 85 : 120) * fade);
        int segments = config.quality == 2 ? 24 : config.quality == 1 ? 40 : 64;
        // Raised .075 above the reveal point so the floor shapes do not sit in the ground surface.
        Vec3 at = reveal.at().m_82520_(0, .075, 0);
        vertices = BUFFER.m_6299_(GLOW);
        // Thins every beam drawn for this reveal at low quality; later beams keep this value until
        // the next reveal or aura resets it.
        widthScale = config.quality == 2 ? .8 : 1;
        // Non-cinematic mode draws one ring at half alpha growing from half to full radius and
        // skips the shadow, rune art and styles.
        if (!config.cinematic)
        {
            ring(at, radius * (.5 + .5 * progress), .025, color, alpha / 2,
                    24, age * .008);
            return;
        }
        // Intensity is capped at 1 here, so the rune art never passes 205 alpha while line alpha
        // is not capped this way.
        int artAlpha = (int) (Math.min(1, config.intensity)
                * (config.reducedFlashing ? 145 : 205) * fade);
        if (reveal.rarity() == Rarity.COMMON) { radius *= .66; alpha /= 2; artAlpha /= 2; }
        // The seal grows from 72% to 100% of radius as open rises.
        double sealRadius = radius * (.72 + .28 * open);
        vertices = BUFFER.m_6299_(SHADOW);
        // Dark horizontal disc just under the rune floor, 2% wider than it so a dark rim shows.
        disc(at.m_82520_(0, .018, 0), sealRadius * 1.02, 1, 0x070a20,
                (int)((reveal.rarity() == Rarity.COMMON ? 55 : 145) * fade),
                segments, 0);
        // runeFloor writes through its own RUNE consumer, so the current vertices value does not
        // matter for it.
        runeFloor(at.m_82520_(0, .035, 0), sealRadius, age * .006, color,
                artAlpha);
        // Rarities from ordinal 2 up, at quality 0 or 1, add a larger counter-rotating floor at a
        // quarter alpha and two rune pillars on the x axis either side.
        if (reveal.rarity().ordinal() >= 2 && config.quality < 2)
        {
            runeFloor(at.m_82520_(0, .055, 0), sealRadius * 1.2, -age * .003,
                    0xb6d6ff, artAlpha / 4);
            for (int side : new int[] { -1, 1 })
                runePillar(at.m_82520_(side * radius * .94, 0, 0), 2 + power,
                        .3 + power * .04, color, artAlpha / 2);
        }
        // vertices is fetched again because the rune art asked BUFFER for another render type in
        // between.
        vertices = BUFFER.m_6299_(GLOW);
        switch (reveal.style())
        {
            case 1 ->
            {
                // Beam top sits .3 below ArenaService.CEILING, kept between 3 and 18 above the
                // floor.
                double height = Math.min(18, Math.max(3, ArenaService.CEILING - at.f_82480_ - .3));
                // The lower end starts at the top and descends to the floor as progress rises, so
                // the beam grows downward; the second, wider beam at a fifth alpha is its halo.
                beam(at.m_82520_(0, height * (1 - progress), 0),
                        at.m_82520_(0, height, 0), .07 + power * .03, color,
                        alpha);
                beam(at.m_82520_(0, height * (1 - progress), 0),
                        at.m_82520_(0, height, 0), .25 + power * .12, color,
                        alpha / 5);
                ring(at, radius * (.3 + .7 * progress), .045, color, alpha,
                        segments, age * .01);
                // After 65% spokes appear; once the duration ends their radius grows 9% per tick.
                if (progress > .65)
                    spokes(at, radius * (1 + Math.max(0, after) * .09),
                            color, alpha, 12, age * .02);
            }
            case 3, 9 ->
            {
                // Styles 3 and 9 form an upright portal 1.7 above the floor: a dark disc in the
                // x-y plane with two wobbling outlines turning opposite ways.
                Vec3 center = at.m_82520_(0, 1.7, 0);
                double rr = radius * open;
                vertices = BUFFER.m_6299_(SHADOW);
                disc(center, rr * .8, 1.5, 0x100617, Math.min(165, alpha),
                        segments, 1);
                vertices = BUFFER.m_6299_(GLOW);
                vertical(center, rr, 1.5, age * .035,
                        reveal.style() == 9 ? 0xeb497e : 0xae72ed,
                        alpha, segments, true);
                vertical(center, rr * 1.08, 1.53, -age * .024,
                        0x8f47e3, alpha / 2, segments, true);
                if (progress > .9) ring(at, radius * (1 + after * .1), .05,
                        color, alpha, segments, 0);
            }
            case 4 ->
            {
                // Orbit radius grows from .18 to .58 of radius over the duration, then restarts at
                // .5 and grows 15% per tick afterwards.
                double rad = after > 0 ? radius * (.5 + after * .15)
                        : radius * (.18 + .4 * progress);
                // Passing axis as both the tilt selector and a phase offset gives three rings on
                // different planes, each one radian apart.
                for (int axis = 0; axis < 3; axis++)
                    orbit(at.m_82520_(0, 1.2, 0), rad, age * .04 + axis,
                            axis, color, alpha, segments);
                if (progress > .85)
                {
                    spokes(at.m_82520_(0, .25, 0),
                            radius * (1 + after * .13), color, alpha, 16,
                            age * .01);
                    ring(at, radius * (1 + after * .1), .07, color, alpha,
                            segments, 0);
                }
            }
            case 6 ->
            {
                // Crystal height scales with open, so the crystals rise with the reveal.
                double h = (2.7 + power * .5) * open;
                for (int side : new int[] { -1, 1 })
                {
                    crystal(at.m_82520_(side * radius * .85, 0, 0), h,
                            .3 + power * .1, color, alpha);
                    crystal(at.m_82520_(side * radius * .54, 0, .45),
                            h * .67, .22, color, alpha / 2);
                }
                vertical(at.m_82520_(0, h * .55, 0), radius * .75, h * .52,
                        0, color, alpha, segments, false);
                ring(at, radius, .04, color, alpha, segments,
                        age * .012);
            }
            case 7 ->
            {
                vertices = BUFFER.m_6299_(SHADOW);
                // Dark disc with 25 extra alpha, capped at 190, under a faint ring.
                disc(at, radius, 1, 0x080611, Math.min(190, alpha + 25),
                        segments, 0);
                vertices = BUFFER.m_6299_(GLOW);
                ring(at, radius, .025, 0x8071bd, alpha / 2,
                        segments, age * .02);
                for (int i = 0; i < 6; i++)
                {
                    // Six tips at 60° steps start 1.8 above the floor and sink to it as progress
                    // reaches 1.
                    double angle = i * Math.PI / 3 + age * .008;
                    Vec3 tip = at.m_82520_(Math.cos(angle) * radius * .6,
                            (1 - progress) * 1.8,
                            Math.sin(angle) * radius * .6);
                    beam(at, tip, .02, color, alpha / 3);
                }
            }
            case 8 ->
            {
                ring(at, radius * .7, .035, color, alpha / 2, segments, 0);
                if (progress > .55)
                {
                    // The bolt starts .3 below the ceiling, clamped between 3 and 14 above the
                    // floor.
                    Vec3 last = at.m_82520_(0, Math.min(14, Math.max(3, ArenaService.CEILING - at.f_82480_ - .3)), 0);
                    for (int i = 1; i <= 8; i++)
                    {
                        // Example with start height H: each step removes the remaining height
                        // divided by 9 − i, giving 7H/8, 6H/8 … down to 0, so the eight segments
                        // are even. The sideways jitter changes every 4 ticks through floor(age /
                        // 4), and the last point has none.
                        double jitter = i == 8 ? 0 : .65 * Math.sin(i * 17.1 + Math.floor(age / 4));
                        Vec3 next = at.m_82520_(jitter,
                                last.f_82480_ - at.f_82480_ - (last.f_82480_ - at.f_82480_) / (9 - i),
                                Math.cos(i * 11.7 + Math.floor(age / 4))
                                        * Math.abs(jitter));
                        // The last segment is pinned to the reveal point so the bolt always ends
                        // on the floor.
                        if (i == 8) next = at;
                        beam(last, next, .075, color, alpha);
                        beam(last, next, .22, color, alpha / 5);
                        last = next;
                    }
                    spokes(at, radius * (1 + after * .1), color, alpha, 12, 0);
                }
            }
            // Covers style 0, style 2 and any style not named above: three rings, a circle of rune
            // diamonds, and extras by style and rarity.
            default ->
            {
                if (reveal.style() == 0)
                    vertical(at.m_82520_(0, 1.4, 0), radius * .72 * open, 1.4,
                            age * .018, color, alpha, segments, false);
                ring(at, radius, .045, color, alpha, segments, age * .018);
                ring(at.m_82520_(0, .016, 0), radius * .77, .027,
                        color, alpha / 2, segments, -age * .023);
                ring(at.m_82520_(0, .03, 0), radius * .45, .025, tint(reveal.rarity(), age, 1),
                        alpha / 2, segments, age * .026);
                int runes = config.quality == 2 ? 6 : 12;
                for (int i = 0; i < runes; i++)
                {
                    double angle = i * Math.PI * 2 / runes + age * .012;
                    double rr = radius * .88;
                    Vec3 q = at.m_82520_(Math.cos(angle) * rr, .035,
                            Math.sin(angle) * rr);
                    diamond(q, .1 + power * .025, color, alpha);
                }
                // Joining each of five points to the one two steps ahead draws a five-pointed
                // star.
                if (reveal.style() == 2 || reveal.rarity().ordinal() >= 3)
                    for (int i = 0; i < 5; i++)
                    {
                        double startAngle = i * Math.PI * 2 / 5 + age * .008;
                        double endAngle = (i + 2) * Math.PI * 2 / 5 + age * .008;
                        beam(at.m_82520_(Math.cos(startAngle) * radius * .71,
                                        .035, Math.sin(startAngle) * radius * .71),
                                at.m_82520_(Math.cos(endAngle) * radius * .71,
                                        .035, Math.sin(endAngle) * radius * .71),
                                .018, color, alpha / 2);
                    }
                // From ordinal 4 up, a beam grows upward with progress after the halfway point, up
                // to 9 blocks or the ceiling gap.
                if (progress > .5 && reveal.rarity().ordinal() >= 4)
                    beam(at.m_82520_(0, .1, 0),
                            at.m_82520_(0, Math.min(9, Math.max(3, ArenaService.CEILING - at.f_82480_ - .3)) * progress, 0),
                            .04, color, alpha / 2);
            }
        }
        // Ordinals 7 and up at quality 0 or 1 get a crown ring with six diamonds, each diamond
        // tinted by its own part index.
        if (reveal.rarity().ordinal() >= 7 && config.quality < 2)
        {
            double y = 2.8 + power * .4;
            ring(at.m_82520_(0, y, 0), radius * .62, .025,
                    tint(reveal.rarity(), age, 2), alpha / 2, segments,
                    -age * .016);
            for (int i = 0; i < 6; i++)
            {
                double angle = i * Math.PI / 3 + age * .015;
                diamond(at.m_82520_(Math.cos(angle) * radius * .62, y,
                        Math.sin(angle) * radius * .62), .12,
                        tint(reveal.rarity(), age, i), alpha);
            }
            if (reveal.rarity() == Rarity.CELESTIAL)
                beam(at, at.m_82520_(0, Math.min(13, Math.max(3, ArenaService.CEILING - at.f_82480_ - .3)), 0), .055,
                        0xfff2cc, alpha / 2);
            if (reveal.rarity() == Rarity.TRANSCENDENT)
                for (int i = 0; i < 3; i++)
                    orbit(at.m_82520_(0, 1.3, 0), radius * .72,
                            age * .025 + i, i, tint(reveal.rarity(), age, i * 3), alpha / 2, segments);
        }
        // After the duration two rings expand: radius grows 10% and 7% per tick while fade dims
        // them to zero at 28 ticks.
        if (after > 0)
        {
            ring(at.m_82520_(0, .02, 0), radius * (1 + after * .1), .06,
                    color, alpha / 2, segments, 0);
            ring(at.m_82520_(0, .03, 0), radius * (.7 + after * .07), .018,
                    0xffffff, alpha / 3, segments, 0);
        }
    }

    /**
     * Only TRANSCENDENT changes with age: its hue moves .0025 per tick, a full cycle every 400
     * ticks, and is offset .13 per part. Three rarities alternate two colours by part parity, and
     * the rest use their own colour.
     */
    private static int tint(Rarity rarity, double age, int part)
    {
        if (rarity == Rarity.TRANSCENDENT)
            return Mth.m_14169_((float) ((part * .13 + age * .0025) % 1),
                    .52f, 1);
        if (rarity == Rarity.CHAOTIC)
            return part % 2 == 0 ? 0xf05b89 : 0xb277ff;
        if (rarity == Rarity.ASCENDANT)
            return part % 2 == 0 ? 0x8befff : 0xf2ffff;
        if (rarity == Rarity.CELESTIAL)
            return part % 2 == 0 ? 0xffda88 : 0xfffbef;
        return rarity.color;
    }

    /**
     * Draws a faint halo three times as wide at a fifth alpha first, then the core band on top; a
     * non-positive radius draws nothing.
     */
    private static void ring(Vec3 center, double radius, double width,
                             int color, int alpha, int steps, double angle)
    {
        if (radius <= 0) return;
        band(center, radius, width * 3, color, alpha / 5, steps, angle);
        band(center, radius, width, color, alpha, steps, angle);
    }

    /**
     * Flat annulus in the x-z plane made of steps quads spanning radius ± width; example: 24 steps
     * gives 15° per quad. The loop ends early when the budget runs out.
     */
    private static void band(Vec3 center, double radius, double width,
                             int color, int alpha, int steps, double angle)
    {
        for (int i = 0; i < steps && budget >= 4; i++)
        {
            double startAngle = angle + i * Math.PI * 2 / steps;
            double endAngle = angle + (i + 1) * Math.PI * 2 / steps;
            quad(center.m_82520_(Math.cos(startAngle) * (radius - width), 0, Math.sin(startAngle) * (radius - width)),
                    center.m_82520_(Math.cos(startAngle) * (radius + width), 0, Math.sin(startAngle) * (radius + width)),
                    center.m_82520_(Math.cos(endAngle) * (radius + width), 0, Math.sin(endAngle) * (radius + width)),
                    center.m_82520_(Math.cos(endAngle) * (radius - width), 0, Math.sin(endAngle) * (radius - width)),
                    color, alpha);
        }
    }

    /**
     * Closed outline in the x-y plane made of n beams through n + 1 points, with z wiggling ±.045
     * in three lobes; each segment is a core beam plus a halo at a fifth alpha.
     */
    private static void vertical(Vec3 at, double rx, double ry, double rotation,
                                 int color, int alpha, int n, boolean irregular)
    {
        Vec3 last = null;
        for (int i = 0; i <= n; i++)
        {
            double angle = i * Math.PI * 2 / n;
            // Irregular outlines wobble the radius by up to 6%, and the pattern moves with
            // rotation. Point n takes point 0's wobble so the outline closes.
            double wobble = irregular ? 1 + .06 * Math.sin(i % n * 7.1 + rotation * 11) : 1;
            Vec3 p = at.m_82520_(Math.cos(angle) * rx * wobble,
                    Math.sin(angle) * ry * wobble,
                    Math.sin(angle * 3 + rotation) * .045);
            if (last != null)
            {
                beam(last, p, .045, color, alpha);
                beam(last, p, .15, color, alpha / 5);
            }
            last = p;
        }
    }

    /**
     * Circle of n beams tilted by axis: 0 leans mostly into z, 1 stands the circle near the y
     * axis, and any other value lies close to the x-y plane.
     */
    private static void orbit(Vec3 at, double r, double turn, int axis,
                              int color, int alpha, int n)
    {
        Vec3 last = null;
        for (int i = 0; i <= n; i++)
        {
            double angle = i * Math.PI * 2 / n + turn;
            double x = Math.cos(angle) * r;
            double y = Math.sin(angle) * r;
            Vec3 p = axis == 0 ? at.m_82520_(x, y * .45, y * .85)
                    : axis == 1 ? at.m_82520_(y * .65, x, y * .75)
                    : at.m_82520_(x, y * .9, y * .3);
            if (last != null) beam(last, p, .025, color, alpha);
            last = p;
        }
    }

    /**
     * Radial lines from 45% to 100% of radius, lifted .05, drawn at half alpha.
     */
    private static void spokes(Vec3 center, double radius, int color, int alpha,
                               int n, double turn)
    {
        for (int i = 0; i < n; i++)
        {
            double angle = i * Math.PI * 2 / n + turn;
            beam(center.m_82520_(Math.cos(angle) * radius * .45, .05,
                            Math.sin(angle) * radius * .45),
                    center.m_82520_(Math.cos(angle) * radius, .05,
                            Math.sin(angle) * radius), .025, color, alpha / 2);
        }
    }

    /**
     * Upright diamond in the x-y plane made of four beams, so it stands on edge over the floor.
     */
    private static void diamond(Vec3 center, double r, int color, int alpha)
    {
        Vec3 top = center.m_82520_(0, r, 0);
        Vec3 right = center.m_82520_(r, 0, 0);
        Vec3 left = center.m_82520_(-r, 0, 0);
        Vec3 bottom = center.m_82520_(0, -r, 0);
        beam(top, right, .02, color, alpha);
        beam(right, bottom, .02, color, alpha);
        beam(bottom, left, .02, color, alpha);
        beam(left, top, .02, color, alpha);
    }

    /**
     * Four-sided spike: the base corners sit at 16% of height, each face is filled from center at
     * a seventh alpha, and it has edge beams to the tip and along the rim.
     */
    private static void crystal(Vec3 center, double height, double width,
                                int color, int alpha)
    {
        Vec3 top = center.m_82520_(0, height, 0);
        for (int i = 0; i < 4; i++)
        {
            double startAngle = i * Math.PI / 2;
            double endAngle = (i + 1) * Math.PI / 2;
            Vec3 p = center.m_82520_(Math.cos(startAngle) * width,
                    height * .16, Math.sin(startAngle) * width);
            Vec3 q = center.m_82520_(Math.cos(endAngle) * width,
                    height * .16, Math.sin(endAngle) * width);
            quad(center, p, top, q, color, alpha / 7);
            beam(p, top, .025, color, alpha);
            beam(p, q, .025, color, alpha / 2);
        }
    }

    /**
     * Fan of n slices around center; vertical 0 lays it flat in x-z with radius r, any other value
     * stands it in x-y with vertical radius ry.
     */
    private static void disc(Vec3 center, double r, double ry, int color,
                             int alpha, int n, int vertical)
    {
        for (int i = 0; i < n; i++)
        {
            double startAngle = i * Math.PI * 2 / n;
            double endAngle = (i + 1) * Math.PI * 2 / n;
            Vec3 p = vertical == 0
                    ? center.m_82520_(Math.cos(startAngle) * r, 0,
                    Math.sin(startAngle) * r)
                    : center.m_82520_(Math.cos(startAngle) * r,
                    Math.sin(startAngle) * ry, 0);
            Vec3 q = vertical == 0
                    ? center.m_82520_(Math.cos(endAngle) * r, 0,
                    Math.sin(endAngle) * r)
                    : center.m_82520_(Math.cos(endAngle) * r,
                    Math.sin(endAngle) * ry, 0);
            // Repeating q turns the quad into a triangle slice
            quad(center, p, q, q, color, alpha);
        }
    }

    private static void beam(Vec3 from, Vec3 to, double width, int color,
                             int alpha)
    {
        Vec3 direction = to.m_82546_(from);
        // The cross product with the direction to the camera gives a side vector perpendicular to
        // both, so the strip faces the viewer.
        Vec3 side = direction.m_82537_(camera.m_82546_(from));
        // When the beam has zero length or points along the view line the cross product vanishes,
        // and the x axis is used instead.
        if (side.m_82556_() < 1.0E-6) side = new Vec3(1, 0, 0);
        else side = side.m_82541_();
        // width is a half-width: the strip spans 2 × width × widthScale across.
        side = side.m_82490_(width * widthScale);
        quad(from.m_82546_(side), from.m_82549_(side),
                to.m_82549_(side), to.m_82546_(side), color, alpha);
    }

    private static void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, int alpha)
    {
        // Every quad comes through here or artQuad, which is what stops all shapes once the budget
        // runs low; invisible quads cost nothing.
        if (budget < 4 || alpha < 1) return;
        vertex(a, color, alpha);
        vertex(b, color, alpha);
        vertex(c, color, alpha);
        vertex(d, color, alpha);
        budget -= 4;
        drawn += 4;
    }

    private static void vertex(Vec3 p, int color, int alpha)
    {
        // color is 0xRRGGBB split into bytes; alpha is clamped to 0–255 here, so callers may pass
        // larger values.
        vertices.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255,
                        Mth.m_14045_(alpha, 0, 255)).m_5752_();
    }

    /**
     * Flat square of side 2 × radius rotated by turn radians in x-z, mapped to the atlas rectangle
     * u 0–.55, v 0–.5.
     */
    private static void runeFloor(Vec3 center, double radius, double turn,
                                  int color, int alpha)
    {
        double cos = Math.cos(turn);
        double sin = Math.sin(turn);
        Vec3 x = new Vec3(cos * radius, 0, sin * radius);
        Vec3 z = new Vec3(-sin * radius, 0, cos * radius);
        artQuad(center.m_82546_(x).m_82546_(z), center.m_82546_(x).m_82549_(z),
                center.m_82549_(x).m_82549_(z), center.m_82549_(x).m_82546_(z), 0, 0, .55f,
                .5f, color, alpha);
    }

    private static void runePillar(Vec3 at, double height, double width,
                                   int color, int alpha)
    {
        // Horizontal vector perpendicular to the camera direction, so the pillar turns about its
        // vertical axis to face the viewer.
        Vec3 side = new Vec3(camera.f_82481_ - at.f_82481_, 0, -(camera.f_82479_ - at.f_82479_));
        side = side.m_82556_() < .001 ? new Vec3(width, 0, 0)
                : side.m_82541_().m_82490_(width);
        // Widening by 1.65 makes the full pillar width 3.3 × width.
        side = side.m_82490_(1.65);
        // Maps the atlas rectangle u .5–1, v 0–.5, with the top of the image at the top of the
        // pillar.
        artQuad(at.m_82546_(side), at.m_82546_(side).m_82520_(0, height, 0),
                at.m_82549_(side).m_82520_(0, height, 0), at.m_82549_(side), .5f, 0,
                1, .5f, color, alpha);
    }

    private static void artQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                float u0, float v0, float u1, float v1,
                                int color, int alpha)
    {
        // Shares the same budget and drawn count as quad and also counts textured vertices for
        // texturedVerticesForTests.
        if (budget < 4 || alpha < 1) return;
        VertexConsumer art = BUFFER.m_6299_(RUNE);
        // a and d take v1 and b and c take v0, so the image's top edge runs along b–c.
        artVertex(art, a, u0, v1, color, alpha);
        artVertex(art, b, u0, v0, color, alpha);
        artVertex(art, c, u1, v0, color, alpha);
        artVertex(art, d, u1, v1, color, alpha);
        budget -= 4;
        drawn += 4;
        textured += 4;
    }

    private static void artVertex(VertexConsumer consumer, Vec3 p,
                                  float u, float v, int color, int alpha)
    {
        consumer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_7421_(u, v).m_6122_(color >> 16 & 255, color >> 8 & 255,
                        color & 255, Mth.m_14045_(alpha, 0, 255)).m_5752_();
    }
}
