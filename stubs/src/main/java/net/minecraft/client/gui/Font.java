// A stand-in for the Minecraft type Font, not the real one.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.joml.Matrix4f;

/** A fixed-width font: every character is {@link #CHAR_WIDTH} pixels wide and lines are 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    private static final RenderType TEXT = RenderType.m_173215_("text", DefaultVertexFormat.f_85819_, VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.m_110628_().m_110691_(false));

    public int m_92895_(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    /** The longest start of the text that is at most maxWidth wide. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH, count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Text drawn in the world (its line kept in the frame's text): one quad per visible character (two with shadow), plus a background quad when bgColor has alpha. Returns the end x. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers,
                         DisplayMode mode, int bgColor, int light) {
        VertexConsumer out = buffers.m_6299_(TEXT);
        net.minecraft.client.Minecraft.m_91087_().frameText.add(text);
        int width = m_92895_(text);
        if ((bgColor >>> 24) != 0) quad(out, matrix, x - 1, y - 1, x + width, y + 9, bgColor);
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        float cx = x;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1), cx += CHAR_WIDTH) {
            if (Character.isWhitespace(text.codePointAt(i))) continue;
            if (shadow) quad(out, matrix, cx + 1, y + 1, cx + CHAR_WIDTH, y + 9, (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2);
            quad(out, matrix, cx, y, cx + CHAR_WIDTH - 1, y + 8, argb);
        }
        return (int) x + width + (shadow ? 1 : 0);
    }

    private static void quad(VertexConsumer out, Matrix4f m, float x0, float y0, float x1, float y1, int c) {
        int a = c >>> 24, r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
        out.m_252986_(m, x0, y0, 0).m_6122_(r, g, b, a).m_7421_(0, 0).m_5752_();
        out.m_252986_(m, x0, y1, 0).m_6122_(r, g, b, a).m_7421_(0, 1).m_5752_();
        out.m_252986_(m, x1, y1, 0).m_6122_(r, g, b, a).m_7421_(1, 1).m_5752_();
        out.m_252986_(m, x1, y0, 0).m_6122_(r, g, b, a).m_7421_(1, 0).m_5752_();
    }

    public enum DisplayMode { NORMAL }
}
