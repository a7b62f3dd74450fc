// A stand-in for the Minecraft type Main (the game's launcher), not the real one.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import java.util.Locale;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.lwjgl.glfw.GLFW;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.ModLoader;

/**
 * The launcher: loads the mod, boots the integrated server and the client in one JVM with one
 * player logged in, then reads the player's input lines. Tests drive the same calls.
 */
public final class Main {
    private static boolean loaded;
    public final MinecraftServer server;
    public final Minecraft client;
    public final ServerPlayer player;

    private Main(MinecraftServer server, Minecraft client, ServerPlayer player) {
        this.server = server;
        this.client = client;
        this.player = player;
    }

    /** Loads the mod once per JVM, then starts a server on the world folder and logs "Dev" in. */
    public static Main boot(Path worldFolder) {
        FMLPaths.gameDir = worldFolder;
        if (!loaded) {
            ModLoader.load();
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(worldFolder);
        server.start();
        Minecraft client = Minecraft.m_91087_() != null ? Minecraft.m_91087_() : new Minecraft();
        ServerPlayer player = server.m_6846_().login("Dev");
        client.join(player);
        return new Main(server, client, player);
    }

    /** Runs n game ticks (the server's, then the client's), each followed by a frame; prints the sounds the player hears. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
            client.renderFrame();
            if (client.f_91073_ == null) continue;
            var heard = client.f_91073_.server.playedSounds;
            if (heardIn != heard) { heardIn = heard; heardCount = heard.size(); }
            for (; heardCount < heard.size(); heardCount++) {
                var sound = heard.get(heardCount);
                if (sound.except() == null || !sound.except().m_20148_().equals(player.m_20148_())) System.out.println("[sound] " + sound.sound().m_11660_() + " at " + sound.at());
            }
        }
    }

    /** GLFW codes of the named keys (letters and digits are their ASCII codes); the GLFW class itself needs natives. */
    private static final java.util.Map<String, Integer> KEYS = java.util.Map.ofEntries(java.util.Map.entry("SPACE", GLFW.GLFW_KEY_SPACE),
            java.util.Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), java.util.Map.entry("ENTER", GLFW.GLFW_KEY_ENTER), java.util.Map.entry("TAB", GLFW.GLFW_KEY_TAB),
            java.util.Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE), java.util.Map.entry("DELETE", GLFW.GLFW_KEY_DELETE), java.util.Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT),
            java.util.Map.entry("LEFT", GLFW.GLFW_KEY_LEFT), java.util.Map.entry("DOWN", GLFW.GLFW_KEY_DOWN), java.util.Map.entry("UP", GLFW.GLFW_KEY_UP),
            java.util.Map.entry("PAGE_UP", GLFW.GLFW_KEY_PAGE_UP), java.util.Map.entry("PAGE_DOWN", GLFW.GLFW_KEY_PAGE_DOWN), java.util.Map.entry("HOME", GLFW.GLFW_KEY_HOME),
            java.util.Map.entry("END", GLFW.GLFW_KEY_END), java.util.Map.entry("F1", GLFW.GLFW_KEY_F1));

    private java.util.List<?> heardIn;
    private int heardCount;

    /** Stops the server (ServerStoppingEvent, saved data written) and leaves the world. */
    public void stop() {
        client.leave();
        server.stop();
    }

    /**
     * One player input line; returns false on quit. Keys, clicks, scrolls and typing go to the open screen,
     * keys without a screen to the key mappings; GLFW key names without the GLFW_KEY_ prefix (M, ESCAPE, PAGE_DOWN).
     */
    public boolean input(String line) {
        // Input here is this launcher's own line protocol, split on whitespace; Minecraft's client
        // gets keys, clicks and typing from window callbacks instead.
        String[] w = line.trim().split("\\s+");
        Screen screen = client.f_91080_;
        ServerPlayer found = server.m_6846_().m_11259_(this.player.m_20148_()), player = found != null ? found : this.player;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        try {
            switch (w[0]) {
                case "" -> { }
                case "tick" -> tick(Integer.parseInt(w[1]));
                case "key" -> {
                    String name = w[1].toUpperCase(Locale.ROOT);
                    int key = name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) ? name.charAt(0) : KEYS.get(name);
                    int mods = w.length > 2 && w[2].equalsIgnoreCase("ctrl") ? GLFW.GLFW_MOD_CONTROL : 0;
                    if (screen != null) screen.m_7933_(key, 0, mods);
                    else if (key == GLFW.GLFW_KEY_F1) client.f_91066_.f_92062_ = !client.f_91066_.f_92062_;
                    else KeyMapping.click(key);
                }
                case "click" -> { move(w); if (screen != null) screen.m_6375_(client.mouseX, client.mouseY, 0); }
                case "scroll" -> { move(w); if (screen != null) screen.m_6050_(client.mouseX, client.mouseY, Double.parseDouble(w[3])); }
                case "type" -> { if (screen != null) for (char c : line.trim().substring(4).trim().toCharArray()) screen.m_5534_(c, 0); }
                case "look" -> { player.m_146922_(Float.parseFloat(w[1])); player.m_146926_(Float.parseFloat(w[2])); client.f_91074_.follow(); }
                case "slot" -> player.m_150109_().f_35977_ = Integer.parseInt(w[1]);
                case "give" -> {
                    Item item = BuiltInRegistries.f_257033_.m_6612_(ResourceLocation.m_135820_(w[1])).orElseThrow(() -> new IllegalArgumentException("no item " + w[1]));
                    var inventory = player.m_150109_();
                    if (!inventory.m_36054_(new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1))) System.out.println("Inventory full");
                    for (int slot = 0; slot < inventory.m_6643_(); slot++)
                        if (inventory.m_8020_(slot).m_41720_() == item) System.out.println("Slot " + slot + ": " + inventory.m_8020_(slot));
                }
                case "use" -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(client.f_91074_, hand));
                    System.out.println("use: " + player.useItem(hand));
                }
                case "use-block" -> {
                    Vec3 eye = player.m_20182_().m_82520_(0, 1.62, 0);
                    Vec3 hit = player.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(5)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_82450_();
                    BlockPos at = BlockPos.m_274446_(hit);
                    if (player.m_9236_().m_8055_(at).isAir()) { System.out.println("No block in reach"); return true; }
                    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(client.f_91074_, hand));
                    System.out.println("use-block " + at + ": " + player.useItemOn(at));
                }
                case "use-entity" -> {
                    client.f_91074_.follow();
                    client.pick();
                    if (client.f_91076_ == null) { System.out.println("No entity in reach"); return true; }
                    System.out.println("use-entity " + client.f_91076_.m_7755_().getString() + ": " + player.interact(client.f_91076_));
                }
                case "screenshot" -> {
                    client.renderFrame();
                    ImageIO.write(client.frame, "png", Path.of(w[1]).toFile());
                    System.out.println("Saved " + w[1]);
                }
                case "quit" -> { return false; }
                default -> {
                    if (line.trim().startsWith("/")) client.f_91074_.f_108617_.m_246623_(line.trim().substring(1));
                    else System.out.println("Unknown input: " + line);
                }
            }
        } catch (Exception error) {
            System.out.println("Bad input '" + line + "': " + error);
        }
        return true;
    }

    private void move(String[] w) {
        client.mouseX = Integer.parseInt(w[1]);
        client.mouseY = Integer.parseInt(w[2]);
    }

    /**
     * Takes at most one argument, the world folder (default "run"), and reads input lines from
     * standard input until end of input or "quit"; Minecraft's Main parses launcher options and
     * runs a windowed game loop.
     */
    public static void main(String[] args) throws Exception {
        Main game = boot(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && game.input(line); ) { }
        game.stop();
    }
}
