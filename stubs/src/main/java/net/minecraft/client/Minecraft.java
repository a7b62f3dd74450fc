// A stand-in for the Minecraft type Minecraft, not the real one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/** The client: the host sets its level and player; GUI drawing goes into {@link #frame} (854x480). */
public class Minecraft {
    public static final int GUI_WIDTH = 854, GUI_HEIGHT = 480;
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    /** The entity under the crosshair, or null. */
    public Entity f_91076_;
    public Screen f_91080_;
    public final BufferedImage frame = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ResourceManager resourceManager = new ResourceManager();

    public Minecraft() { instance = this; }

    public static Minecraft m_91087_() { return instance; }

    /** Opens the screen (null closes it); a new screen is sized to the GUI and built. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public SoundManager m_91106_() { return soundManager; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ResourceManager m_91098_() { return resourceManager; }
    public Window m_91268_() { return window; }

    /** Builds the client level and local player over the server player (phase 2). */
    public void join(net.minecraft.server.level.ServerPlayer player) { throw new UnsupportedOperationException("Minecraft.join: not written yet"); }
    /** Leaves the world: no level, player or screen (phase 2). */
    public void leave() { throw new UnsupportedOperationException("Minecraft.leave: not written yet"); }
    /** One client tick: ClientTickEvent START, queued tasks, player follow, screen tick, END (phase 2). */
    public void tick() { throw new UnsupportedOperationException("Minecraft.tick: not written yet"); }
}
