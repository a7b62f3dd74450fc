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
    /** The text lines drawn (GUI and world) since the last {@link #renderFrame()} began. */
    public final java.util.List<String> frameText = new java.util.ArrayList<>();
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

    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private net.minecraft.server.level.ServerPlayer serverPlayer;

    /** Builds the client level over the player's server level and the local player following it. */
    public void join(net.minecraft.server.level.ServerPlayer player) {
        serverPlayer = player;
        f_91073_ = new ClientLevel(player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, player, new net.minecraft.client.multiplayer.ClientPacketListener(
                command -> net.minecraftforge.server.ServerLifecycleHooks.runCommand(player, command)));
    }

    /** Leaves the world: no level, player or screen. */
    public void leave() {
        serverPlayer = null;
        f_91073_ = null;
        f_91074_ = null;
        f_91080_ = null;
        f_91076_ = null;
    }

    /** Queues a task for the next client tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One client tick: ClientTickEvent START, queued tasks, level and player follow (a new level, or the respawned player), screen tick, END. */
    public void tick() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.START));
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (serverPlayer != null) {
            var respawned = serverPlayer.m_213877_() ? serverPlayer.f_8924_.m_6846_().m_11259_(serverPlayer.m_20148_()) : null;
            if (respawned != null || f_91073_.server != serverPlayer.m_284548_()) join(respawned != null ? respawned : serverPlayer);
            f_91074_.follow();
            pick();
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.END));
    }

    /** The mouse position the host last moved to (GUI pixels). */
    public int mouseX, mouseY;

    /**
     * One frame: camera angles (ViewportEvent.ComputeCameraAngles), the level stages with the living entities
     * near the player in view between them (RenderNameTagEvent, RenderLivingEvent.Post), the HUD (RenderGuiEvent.Post)
     * and the open screen, drawn into {@link #frame}. Returns the vertices the world layers took.
     */
    public long renderFrame() {
        var bus = net.minecraftforge.common.MinecraftForge.EVENT_BUS;
        java.awt.Graphics2D sky = frame.createGraphics();
        sky.setColor(new java.awt.Color(0x7A9CD8));
        sky.fillRect(0, 0, GUI_WIDTH, GUI_HEIGHT);
        sky.dispose();
        frameText.clear();
        var buffers = renderBuffers.m_110104_();
        long before = buffers.drawn;
        if (f_91074_ != null) {
            net.minecraft.world.phys.Vec3 eye = f_91074_.m_20182_().m_82520_(0, 1.62, 0);
            f_91063_.m_109153_().setPosition(eye);
            var angles = new net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles(0, f_91074_.m_146908_(), f_91074_.m_146909_(), 0);
            bus.post(angles);
            double yaw = Math.toRadians(angles.getYaw()), pitch = Math.toRadians(angles.getPitch());
            org.joml.Matrix4f view = new org.joml.Matrix4f().rotationZ((float) Math.toRadians(angles.getRoll()))
                    .lookAlong((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)), 0, 1, 0);
            org.joml.Quaternionf turn = view.getNormalizedRotation(new org.joml.Quaternionf());
            entityRenderDispatcher.m_252923_(new org.joml.Quaternionf(turn).conjugate());
            var frustum = new net.minecraft.client.renderer.culling.Frustum(view, new org.joml.Matrix4f().perspective((float) Math.toRadians(70), (float) GUI_WIDTH / GUI_HEIGHT, 0.05F, 1024));
            frustum.m_113002_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            stage(net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, turn, frustum);
            for (Entity entity : f_91073_.server.m_6249_(serverPlayer, new net.minecraft.world.phys.AABB(eye, eye).m_82400_(64),
                    e -> e instanceof net.minecraft.world.entity.LivingEntity && frustum.m_113029_(e.m_20191_()))) {
                var pose = new com.mojang.blaze3d.vertex.PoseStack();
                pose.m_252781_(turn);
                pose.m_85837_(entity.m_20185_() - eye.f_82479_, entity.m_20186_() - eye.f_82480_, entity.m_20189_() - eye.f_82481_);
                bus.post(new net.minecraftforge.client.event.RenderNameTagEvent(entity));
                bus.post(new net.minecraftforge.client.event.RenderLivingEvent.Post<>((net.minecraft.world.entity.LivingEntity) entity, pose, buffers));
            }
            stage(net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES, turn, frustum);
            buffers.m_109911_();
        }
        long world = buffers.drawn - before;
        var graphics = new net.minecraft.client.gui.GuiGraphics(this, buffers);
        if (f_91074_ != null && !f_91066_.f_92062_) bus.post(new net.minecraftforge.client.event.RenderGuiEvent.Post(window, graphics));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, mouseX, mouseY, 0);
        graphics.m_280262_();
        return world;
    }

    private void stage(net.minecraftforge.client.event.RenderLevelStageEvent.Stage stage, org.joml.Quaternionf turn, net.minecraft.client.renderer.culling.Frustum frustum) {
        var pose = new com.mojang.blaze3d.vertex.PoseStack();
        pose.m_252781_(turn);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(stage, pose, 0, f_91063_.m_109153_(), frustum));
    }

    /** Sets the crosshair entity: the nearest living entity within 6 blocks whose box the look ray from the eyes passes through. */
    public void pick() {
        net.minecraft.world.phys.Vec3 eye = f_91074_.m_20182_().m_82520_(0, 1.62, 0), look = serverPlayer.m_20154_();
        Entity best = null;
        double bestDistance = 36;
        for (Entity entity : f_91073_.server.m_6249_(serverPlayer, new net.minecraft.world.phys.AABB(eye, eye).m_82400_(6), e -> e instanceof net.minecraft.world.entity.LivingEntity)) {
            var box = entity.m_20191_();
            for (double d = 0; d < bestDistance; d += 0.25) {
                double x = eye.f_82479_ + look.f_82479_ * d, y = eye.f_82480_ + look.f_82480_ * d, z = eye.f_82481_ + look.f_82481_ * d;
                if (x >= box.f_82288_ && x <= box.f_82291_ && y >= box.f_82289_ && y <= box.f_82292_ && z >= box.f_82290_ && z <= box.f_82293_) { best = entity; bestDistance = d; break; }
            }
        }
        f_91076_ = best;
    }
}
