/*
 * Client-side drawing helpers for an arcane-styled GUI built from two textures: a full background
 * image and an atlas split into 2x2 cells. Before drawing, measure reads each texture's real size
 * once, keeping the preset sizes if a read fails, so source rectangles track the actual images.
 * Every draw goes through blit, which tints and blends, then resets the colour to white. panel
 * lays a dark fill under a nine-slice frame, and sigil spins atlas cell 0 about its centre.
 */
package com.melrino.vsfights;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

final class VsArcaneUi {
    private static final ResourceLocation BACKGROUND = new ResourceLocation(VSFights.ID, "textures/gui/arcane_background.png");
    private static final ResourceLocation ATLAS = new ResourceLocation(VSFights.ID, "textures/gui/arcane_atlas.png");
    /**
     * Preset sizes stay in use when a texture cannot be read; measure overwrites them on success.
     */
    private static int backgroundWidth = 2048;
    private static int backgroundHeight = 1152;
    private static int atlasWidth = 1024;
    private static int atlasHeight = 1024;
    private static boolean measured;

    private VsArcaneUi() {}

    private static void measure() {
        if (measured) return;
        // Set before reading, so a failed read is logged once and never retried.
        measured = true;
        try (var in = Minecraft.m_91087_().m_91098_().m_215595_(BACKGROUND); NativeImage image = NativeImage.m_85058_(in)) {
            backgroundWidth = image.m_84982_(); backgroundHeight = image.m_85084_();
        } catch (Exception error) { VSFights.LOG.warn("Arcane background unavailable: {}", error.getMessage()); }
        try (var in = Minecraft.m_91087_().m_91098_().m_215595_(ATLAS); NativeImage image = NativeImage.m_85058_(in)) {
            atlasWidth = image.m_84982_(); atlasHeight = image.m_85084_();
        } catch (Exception error) { VSFights.LOG.warn("Arcane rune atlas unavailable: {}", error.getMessage()); }
    }

    static void background(GuiGraphics g, int x, int y, int w, int h) {
        measure();
        blit(g, BACKGROUND, x, y, w, h, 0, 0, backgroundWidth, backgroundHeight, backgroundWidth, backgroundHeight, 0xFFFFFF, 1F);
        // A translucent dark overlay is drawn over the image, dimming it behind later panels.
        g.m_280509_(x, y, x + w, y + h, 0x32030612);
    }

    static void tile(GuiGraphics g, int cell, int x, int y, int w, int h, int color, float alpha) {
        measure();
        // Cells are numbered left to right, then top to bottom; with a 1024 atlas, cell 3 starts
        // at (512, 512).
        int sw = atlasWidth / 2, sh = atlasHeight / 2;
        blit(g, ATLAS, x, y, w, h, (cell % 2) * sw, (cell / 2) * sh, sw, sh, atlasWidth, atlasHeight, color, alpha);
    }

    static void sigil(GuiGraphics g, int x, int y, int size, int color, float alpha, float turn) {
        g.m_280168_().m_85836_();
        // The origin moves to the sigil's centre before rotating, so the tile drawn at -size/2
        // turns about its own middle.
        g.m_280168_().m_252880_(x + size / 2F, y + size / 2F, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(turn));
        tile(g, 0, -size / 2, -size / 2, size, size, color, alpha);
        // Closes the pose change opened above so later draws are not rotated.
        g.m_280168_().m_85849_();
    }

    static void seal(GuiGraphics g, int x, int y, int size, int color, float alpha) { tile(g, 3, x, y, size, size, color, alpha); }
    static void ribbon(GuiGraphics g, int x, int y, int w, int h, int color, float alpha) { tile(g, 1, x, y, w, h, color, alpha); }

    static void panel(GuiGraphics g, int x, int y, int w, int h, int color, float strength) {
        if (w <= 0 || h <= 0) return;
        // A mostly opaque dark fill sits under the frame, whose centre is left empty.
        g.m_280509_(x, y, x + w, y + h, 0xC90A1020);
        frame(g, x, y, w, h, color, strength);
    }

    static void frame(GuiGraphics g, int x, int y, int w, int h, int color, float alpha) {
        measure();
        // Selects the lower-left cell (cell 2). source is the corner size in the atlas: a seventh
        // of a cell side, at least 8, e.g. 73 for a 512 cell.
        int sw = atlasWidth / 2, sh = atlasHeight / 2, ox = 0, oy = sh, source = Math.max(8, Math.min(sw, sh) / 7);
        // Screen border is 5 for frames under 26 high and 11 otherwise, capped at a third of width
        // and height; e.g. w=30, h=20 gives min(10, 6, 5) = 5.
        int border = Math.min(Math.min(w / 3, h / 3), Math.max(4, h < 26 ? 5 : 11));
        // Frames under 3 pixels wide or high get border 0 and draw nothing.
        if (border <= 0) return;
        // Nine-slice the lower-left atlas cell into the frame, leaving the centre empty
        int[] dx = {x, x + border, x + w - border};
        int[] dy = {y, y + border, y + h - border};
        int[] dw = {border, Math.max(0, w - border * 2), border};
        int[] dh = {border, Math.max(0, h - border * 2), border};
        int[] sx = {ox, ox + source, ox + sw - source};
        int[] sy = {oy, oy + source, oy + sh - source};
        int[] widths = {source, sw - source * 2, source};
        int[] heights = {source, sh - source * 2, source};
        for (int cy = 0; cy < 3; cy++) for (int cx = 0; cx < 3; cx++) {
            // The centre is skipped, as are middle strips that collapse to zero when w or h is
            // exactly twice the border.
            if (cx == 1 && cy == 1 || dw[cx] <= 0 || dh[cy] <= 0) continue;
            blit(g, ATLAS, dx[cx], dy[cy], dw[cx], dh[cy], sx[cx], sy[cy], widths[cx], heights[cy], atlasWidth, atlasHeight, color, alpha);
        }
    }

    private static void blit(
        GuiGraphics g, ResourceLocation image, int x, int y, int w, int h,
        int u, int v, int uw, int vh, int tw, int th, int color, float alpha
    ) {
        // Nothing is drawn for an empty rectangle or a non-positive alpha.
        if (w <= 0 || h <= 0 || alpha <= 0F) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Splits 0xRRGGBB into 0..1 channels and clamps alpha; e.g. 0x5EA8FF gives about 0.37,
        // 0.66 and 1.0.
        g.m_280246_(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F, Math.max(0F, Math.min(1F, alpha)));
        g.m_280411_(image, x, y, w, h, u, v, uw, vh, tw, th);
        // Restored to opaque white so later GUI draws are not tinted.
        g.m_280246_(1F, 1F, 1F, 1F);
    }
}
