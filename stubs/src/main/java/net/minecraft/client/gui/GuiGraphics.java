// A stand-in for the Minecraft type GuiGraphics, not the real one.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.joml.Matrix4f;

/** Draws with Java2D into the client's frame image, through the pose stack's 2D part and the scissor stack. */
public class GuiGraphics {
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new HashMap<>();
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final float[] color = {1, 1, 1, 1};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
        g = minecraft.frame.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    public PoseStack m_280168_() { return pose; }
    public void m_280262_() { buffers.m_109911_(); }
    public void m_280246_(float r, float g, float b, float a) { color[0] = r; color[1] = g; color[2] = b; color[3] = a; }

    private Graphics2D at() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        at().setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A vertical gradient from the top colour to the bottom colour. */
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {
        at().setPaint(new GradientPaint(0, y1, new Color(from, true), 0, y2, new Color(to, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void m_280637_(int x, int y, int w, int h, int argb) {
        m_280509_(x, y, x + w, y + 1, argb);
        m_280509_(x, y + h - 1, x + w, y + h, argb);
        m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Colours without alpha are drawn opaque. Returns the end x. */
    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null) return x;
        minecraft.frameText.add(text);
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        if (shadow) glyphs(text, x + 1, y + 1, (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2);
        glyphs(text, x, y, argb);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int argb) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, argb, true);
    }

    private void glyphs(String text, int x, int y, int argb) {
        at().setColor(new Color(argb, true));
        g.setFont(GLYPHS);
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1), x += Font.CHAR_WIDTH) {
            int c = text.codePointAt(i);
            if (Character.isWhitespace(c)) continue;
            try { g.drawString(new String(Character.toChars(c)), x, y + 7); }
            catch (RuntimeException | Error noFonts) { g.fillRect(x, y + 1, Font.CHAR_WIDTH - 1, 7); }
        }
    }

    /** Draws the texture region (u, v, uw, vh of a tw x th texture) into x, y, w, h, tinted by setColor. Missing textures draw nothing. */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {
        BufferedImage image = texture(texture);
        if (image == null || w <= 0 || h <= 0) return;
        double sx = (double) image.getWidth() / tw, sy = (double) image.getHeight() / th;
        int x0 = Math.max(0, (int) (u * sx)), y0 = Math.max(0, (int) (v * sy));
        int x1 = Math.min(image.getWidth(), (int) Math.ceil((u + uw) * sx)), y1 = Math.min(image.getHeight(), (int) Math.ceil((v + vh) * sy));
        if (x1 <= x0 || y1 <= y0) return;
        BufferedImage region = image.getSubimage(x0, y0, x1 - x0, y1 - y0);
        if (color[0] != 1 || color[1] != 1 || color[2] != 1 || color[3] != 1)
            region = new RescaleOp(color, new float[4], null).filter(region, null);
        at().drawImage(region, x, y, x + w, y + h, 0, 0, region.getWidth(), region.getHeight(), null);
    }

    private BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id.toString(), key -> {
            try (InputStream in = minecraft.m_91098_().m_215595_(id); NativeImage image = NativeImage.m_85058_(in)) {
                return Optional.of(image.image());
            } catch (Exception missing) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** An item is a 16 x 16 square in a colour taken from its name. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        int rgb = stack.m_41786_().getString().hashCode() & 0xFFFFFF | 0x404040;
        m_280509_(x, y, x + 16, y + 16, 0xFF202020);
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
    }

    /** The stack size in the lower right corner when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = Integer.toString(stack.m_41613_());
        m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFF, true);
    }

    /** An item's tooltip: its name and the item's own lines, then Forge's ItemTooltipEvent for the client player adds more. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        stack.m_41720_().m_7373_(stack, minecraft.f_91073_, lines, new TooltipFlag() { });
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, minecraft.f_91074_, lines));
        tooltip(font, lines.stream().map(Component::getString).toList(), x, y);
    }

    /** A tooltip box right of the mouse (left of it when there is no room), kept inside the frame. */
    public void tooltip(Font font, List<String> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (String line : lines) w = Math.max(w, font.m_92895_(line));
        int h = lines.size() * 9, left = x + 10;
        if (left + w + 4 > minecraft.frame.getWidth()) left = Math.max(4, x - 10 - w);
        int top = Math.max(4, Math.min(y, minecraft.frame.getHeight() - h - 4));
        m_280509_(left - 3, top - 3, left + w + 3, top + h + 3, 0xE0000000);
        m_280637_(left - 3, top - 3, w + 6, h + 6, 0xFF808080);
        for (int i = 0; i < lines.size(); i++) m_280056_(font, lines.get(i), left, top + i * 9, 0xFFFFFF, true);
    }

    /** Limits drawing to the rectangle (in GUI pixels, not moved by the pose), within any enclosing one. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        scissors.push(area.isEmpty() ? new Rectangle() : area);
    }

    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("No scissor to pop");
        scissors.pop();
    }
}
