/*
 * Draws small glyphs (action icons, rarity badges and style marks) from one-cell lines, dotted
 * rings and filled rectangles, and renders a live entity model preview with an item or glyph
 * fallback. icon, rarity and style each move to (x, y), scale a 16-, 20- or 24-unit grid to the
 * requested size, draw, and then undo that transform. All three rely on line and ring for single
 * cells. preview sets renderingPreview while the model renders, then puts back the entity's
 * rotations and the dispatcher and lighting state. Entity types whose render threw are kept in
 * failedPreviews, so later calls go straight to egg.
 */
package com.melrino.vsfights;

import com.mojang.blaze3d.platform.Lighting;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class VsLabAssets {

    /**
     * True only between the start of the model render in preview and its finally block; other code
     * reads it through previewing().
     */
    private static boolean renderingPreview;
    /**
     * Entity types whose preview threw a RuntimeException. Nothing here removes entries, so a type
     * that failed once keeps getting the egg fallback.
     */
    private static final Set<EntityType<?>> failedPreviews = new HashSet<>();

    private VsLabAssets() {}

    public static boolean previewing() { return renderingPreview; }

    /**
     * The glyph is picked by type; any value other than 0 to 8 draws the default sight-like shape.
     * Coordinates lie on a 16-unit grid, so size 32 doubles every shape and size 16 draws it one
     * to one.
     */
    static void icon(GuiGraphics g, int type, int x, int y, int size, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(size / 16.0f, size / 16.0f, 1.0F);
        // Forcing the top byte to 0xff makes the colour opaque, so callers can pass plain RGB such
        // as 0x6ba4bb and get 0xff6ba4bb.
        int c = 0xff000000 | color;
        switch (type) {
            case 0 -> {
                line(g, 2, 2, 12, 12, c);
                line(g, 3, 2, 12, 11, c);
                line(g, 12, 2, 2, 12, c);
                line(g, 11, 2, 2, 11, c);
                line(g, 1, 10, 5, 14, c);
                line(g, 10, 14, 14, 10, c);
            }
            case 1 -> {
                g.m_280509_(3, 2, 7, 6, c);
                g.m_280509_(9, 2, 13, 6, c);
                g.m_280509_(1, 8, 7, 14, c);
                g.m_280509_(9, 8, 15, 14, c);
                g.m_280509_(6, 6, 10, 10, c);
            }
            case 2 -> {
                g.m_280509_(3, 1, 6, 4, c);
                g.m_280509_(10, 1, 13, 4, c);
                g.m_280509_(3, 4, 13, 7, c);
                g.m_280509_(5, 7, 11, 14, c);
                g.m_280509_(2, 14, 14, 16, c);
                // This dark rectangle is drawn after the body so it sits on top of it; drawing it
                // earlier would let the body cover it.
                g.m_280509_(7, 8, 9, 11, 0xff0a1422);
            }
            case 3 -> {
                ring(g, 8, 8, 7, c, 0);
                ring(g, 8, 8, 4, c, 0.4);
                g.m_280509_(7, 7, 10, 10, c);
                line(g, 8, 1, 11, 3, c);
            }
            case 4 -> {
                line(g, 8, 0, 8, 15, c);
                line(g, 0, 8, 15, 8, c);
                line(g, 3, 3, 12, 12, c);
                line(g, 12, 3, 3, 12, c);
                // The light centre square comes after the four strokes so it overlays the point
                // where they cross.
                g.m_280509_(6, 6, 10, 10, 0xffdfeff4);
            }
            case 5 -> {
                g.m_280509_(2, 4, 7, 10, c);
                g.m_280509_(9, 4, 14, 10, c);
                g.m_280509_(4, 8, 12, 12, c);
                g.m_280509_(6, 11, 10, 14, c);
                g.m_280509_(7, 3, 9, 8, c);
            }
            case 6 -> {
                line(g, 3, 1, 3, 15, c);
                g.m_280509_(4, 2, 14, 7, c);
                g.m_280509_(10, 7, 14, 9, c);
            }
            case 7 -> {
                g.m_280509_(4, 2, 12, 8, c);
                g.m_280509_(6, 8, 10, 11, c);
                g.m_280509_(7, 11, 9, 14, c);
                g.m_280509_(4, 14, 12, 16, c);
                line(g, 1, 3, 1, 7, c);
                line(g, 14, 3, 14, 7, c);
                line(g, 1, 7, 5, 10, c);
                line(g, 14, 7, 10, 10, c);
            }
            case 8 -> {
                g.m_280509_(1, 6, 5, 11, c);
                line(g, 4, 6, 9, 2, c);
                line(g, 9, 2, 9, 14, c);
                line(g, 9, 14, 4, 10, c);
                line(g, 12, 4, 14, 6, c);
                line(g, 14, 6, 14, 10, c);
                line(g, 14, 10, 12, 12, c);
            }
            default -> {
                ring(g, 8, 8, 5, c, 0);
                g.m_280509_(6, 6, 10, 10, 0xff0a1422);
                g.m_280509_(6, 0, 10, 4, c);
                g.m_280509_(6, 12, 10, 16, c);
                g.m_280509_(0, 6, 4, 10, c);
                g.m_280509_(12, 6, 16, 10, c);
            }
        }
        g.m_280168_().m_85849_();
    }

    /**
     * The rank tests stack. Rank 0 or below draws only the outer diamond, 1 and up add the inner
     * diamond, 3 and up add corner ticks, and 5 and up add the light cross. Only rank 7 gets side
     * ticks and only rank 8 gets the ring and top dot, while 9 and up add three coloured corner
     * strokes. For example, rank 6 gives outer diamond, inner diamond, ticks and cross.
     */
    static void rarity(GuiGraphics g, int rank, int x, int y, int size, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(size / 20.0f, size / 20.0f, 1.0F);
        int c = 0xff000000 | color;
        line(g, 10, 1, 17, 10, c); line(g, 17, 10, 10, 18, c);
        line(g, 10, 18, 3, 10, c); line(g, 3, 10, 10, 1, c);
        if (rank > 0) {
            line(g, 10, 4, 14, 10, c); line(g, 14, 10, 10, 15, c);
            line(g, 10, 15, 6, 10, c); line(g, 6, 10, 10, 4, c);
        }
        if (rank >= 3) {
            line(g, 1, 4, 4, 6, c); line(g, 16, 6, 19, 4, c);
            line(g, 1, 16, 4, 14, c); line(g, 16, 14, 19, 16, c);
        }
        if (rank >= 5) { g.m_280509_(9, 7, 12, 13, 0xfff0e8fb); g.m_280509_(7, 9, 14, 11, 0xfff0e8fb); }
        if (rank == 7) { line(g, 0, 7, 3, 10, c); line(g, 17, 10, 20, 7, c); }
        if (rank == 8) { ring(g, 10, 9, 9, c, 0.25); g.m_280509_(9, 0, 12, 2, 0xfffff3c4); }
        if (rank >= 9) {
            line(g, 1, 1, 5, 5, 0xff69dbef); line(g, 15, 5, 19, 1, 0xffeac77f);
            line(g, 1, 19, 5, 15, 0xffd795ef);
        }
        g.m_280168_().m_85849_();
    }

    /**
     * Ids 3 and 7 share one shape, and any id with no case, including 0, draws the default ring
     * mark. Ids 4 and 5 nest icon type 4 inside this already scaled 24-unit grid, so its own
     * translate and scale compose with this one. icon(g, 4, 3, 3, 18, ...) therefore covers units
     * 3 to 21 of this grid.
     */
    static void style(GuiGraphics g, int id, int x, int y, int size, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(size / 24.0f, size / 24.0f, 1.0F);
        int c = 0xff000000 | color;
        switch (id) {
            case 1 -> {
                line(g, 8, 1, 8, 15, c);
                line(g, 12, 0, 12, 20, c);
                line(g, 16, 2, 16, 15, c);
                ring(g, 12, 19, 7, c, 0);
            }
            case 2 -> {
                ring(g, 12, 12, 10, c, 0);
                ring(g, 12, 12, 7, c, 0.25);
                line(g, 12, 3, 20, 17, c);
                line(g, 20, 17, 4, 17, c);
                line(g, 4, 17, 12, 3, c);
            }
            case 3, 7 -> {
                ring(g, 12, 12, 9, c, 0.2);
                ring(g, 12, 12, 6, c, 1);
                line(g, 10, 4, 15, 19, c);
                g.m_280509_(11, 8, 13, 17, 0xff060912);
            }
            case 4 -> { icon(g, 4, 3, 3, 18, color); ring(g, 12, 12, 10, c, 0); }
            case 5 -> {
                icon(g, 4, 4, 4, 16, color);
                g.m_280509_(2, 3, 4, 6, c); g.m_280509_(19, 18, 22, 21, c);
            }
            case 6 -> {
                line(g, 4, 21, 4, 6, c); line(g, 4, 6, 11, 1, c);
                line(g, 11, 1, 20, 6, c); line(g, 20, 6, 20, 21, c);
                line(g, 4, 21, 20, 21, c); line(g, 8, 18, 8, 8, c);
                line(g, 8, 8, 12, 5, c); line(g, 12, 5, 16, 8, c); line(g, 16, 8, 16, 18, c);
            }
            case 8 -> {
                line(g, 14, 0, 7, 12, c); line(g, 7, 12, 14, 11, c);
                line(g, 14, 11, 9, 23, c); line(g, 16, 1, 9, 11, c);
            }
            case 9 -> {
                ring(g, 12, 12, 10, 0xffd04d8f, 0); ring(g, 12, 12, 6, 0xffb180eb, 1);
                line(g, 8, 1, 16, 23, c);
            }
            case 10 -> { g.m_280509_(8, 8, 16, 16, c); g.m_280509_(10, 10, 14, 14, 0xff121b2b); }
            default -> { ring(g, 12, 12, 10, c, 0); ring(g, 12, 12, 7, c, 0.4); g.m_280509_(9, 6, 15, 18, 0xff0a1422); }
        }
        g.m_280168_().m_85849_();
    }

    /**
     * Plots 32 evenly spaced points, with no connecting lines; phase rotates the starting angle in
     * radians. With r = 10 the circumference is about 63 cells, so gaps appear. With r = 4 it is
     * about 25, so some rounded points land on the same cell twice.
     */
    static void ring(GuiGraphics g, int cx, int cy, int r, int color, double phase) {
        for (int i = 0; i < 32; i++) {
            double a = Math.PI * 2 * i / 32 + phase;
            int x = cx + (int) Math.round(Math.cos(a) * r), y = cy + (int) Math.round(Math.sin(a) * r);
            g.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Steps along the longer axis and plots steps + 1 points, so both endpoints are drawn. For
     * example, (2,2) to (12,12) gives steps = 10 and 11 diagonal cells. Math.max(1, steps) keeps
     * the division defined when both endpoints are equal, which draws a single cell.
     */
    static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = Math.round(x0 + (float) ((x1 - x0) * i) / Math.max(1, steps));
            int y = Math.round(y0 + (float) ((y1 - y0) * i) / Math.max(1, steps));
            g.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    static void preview(GuiGraphics host, LivingEntity entity, ItemStack fallback, int x, int y, int w, int h, int mx, int my) {
        Minecraft mc = Minecraft.m_91087_();
        // A null entity, one for which m_213877_() is true, or a type that already failed draws
        // the fallback instead and skips all state saving.
        if (entity == null || entity.m_213877_() || failedPreviews.contains(entity.m_6095_())) { egg(host, fallback, x, y, w, h); return; }
        // These rotation fields are captured before the render so the finally block can write back
        // whatever the preview render changes.
        float body = entity.f_20883_, yaw = entity.m_146908_(), pitch = entity.m_146909_(), head = entity.f_20885_, oldHead = entity.f_20886_;
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        // A copy is taken, so the later write-back restores the orientation as it was and not an
        // object the render may have changed.
        Quaternionf orientation = new Quaternionf(dispatcher.m_253208_());
        boolean failed = false;
        // Flush pending GUI draws before rendering the model through a separate GuiGraphics.
        host.m_280262_();
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        try {
            renderingPreview = true;
            // Fits the model inside the box less a 16-pixel margin. Width uses entity width × 1.8,
            // height uses entity height, each floored at 0.25, and the result is clamped to 2..64.
            // For a 0.6 × 1.8 entity in an 80 × 100 box, 64 / 1.08 ≈ 59.3 and 84 / 1.8 ≈ 46.7,
            // giving 46. A box narrower than 16 pixels gives a negative value that clamps to 2.
            int scale = Math.max(2, Math.min(64, (int) Math.min((w - 16) / Math.max(0.25, entity.m_20205_() * 1.8), (h - 16) / Math.max(0.25, entity.m_20206_()))));
            // The model stands centred horizontally, 7 pixels above the bottom edge. The look
            // offsets are the mouse's distance from the box centre scaled by 0.3 and 0.2, so the
            // sign flips as the mouse crosses the centre.
            InventoryScreen.m_274545_(g, x + w / 2, y + h - 7, scale, (x + w / 2 - mx) * 0.3f, (y + h / 2 - my) * 0.2f, entity);
        } catch (RuntimeException error) {
            failed = true;
            failedPreviews.add(entity.m_6095_());
            VSFights.LOG.warn("GUI model preview unavailable for {}: {}", entity.m_6095_(), error.getMessage());
        } finally {
            // Restore the entity's rotations and the dispatcher/lighting state changed by the preview.
            renderingPreview = false;
            entity.f_20883_ = body;
            entity.m_146922_(yaw);
            entity.m_146926_(pitch);
            entity.f_20885_ = head; entity.f_20886_ = oldHead;
            dispatcher.m_252923_(orientation);
            dispatcher.m_114468_(true);
            Lighting.m_84931_();
        }
        if (failed) egg(host, fallback, x, y, w, h);
    }

    /**
     * An empty stack draws glyph 3 at 32 pixels, centred in the box. Otherwise the 16-pixel item
     * is scaled by min(w, h) / 26, clamped to 1..4, and centred; a 110 × 110 box gives scale 4, a
     * 64-pixel item offset by 32 from the centre.
     */
    private static void egg(GuiGraphics g, ItemStack item, int x, int y, int w, int h) {
        if (item.m_41619_()) { icon(g, 3, x + w / 2 - 16, y + h / 2 - 16, 32, 0x6ba4bb); return; }
        int scale = Math.max(1, Math.min(4, Math.min(w, h) / 26));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + w / 2.0f - scale * 8, y + h / 2.0f - scale * 8, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280480_(item, 0, 0);
        g.m_280168_().m_85849_();
    }
}
