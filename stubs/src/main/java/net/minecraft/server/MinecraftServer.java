// A stand-in for the Minecraft type MinecraftServer, not the real one.
package net.minecraft.server;

import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The integrated server: its levels, players, scoreboard and tick loop. */
public class MinecraftServer {
    /** Blocks named by id in flat layer lists; bedrock is the stand-in's Blocks.f_50752_. */
    private static final Map<String, Block> LAYER_BLOCKS = new HashMap<>(Map.of("minecraft:bedrock", Blocks.f_50752_, "minecraft:air", Blocks.f_50016_));
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Path worldFolder;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean running;

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }

    public Path worldFolder() { return worldFolder; }
    public Scoreboard scoreboard() { return scoreboard; }
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList m_6846_() { return players; }

    /** Makes the flat overworld and one level per datapack dimension on the classpath, then posts
     * the server-starting hooks. Saved data loads from the world folder when first asked for. */
    public void start() {
        // The overworld is always flat here, with these four layers, whatever the world's
        // settings, unlike the game, which builds it from the world's generator settings.
        addLevel(new ServerLevel(this, Level.OVERWORLD, -64, 384, layers(List.of("minecraft:bedrock", "minecraft:dirt", "minecraft:dirt", "minecraft:grass_block"))));
        try {
            for (Map.Entry<String, String> file : resources("dimension").entrySet()) {
                String[] id = file.getKey().split("/");
                JsonObject dimension = parse(file.getValue());
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id[1], id[3].replace(".json", "")));
                // A datapack file naming an existing dimension, such as minecraft:overworld, is
                // skipped here, whereas the game lets a datapack replace that dimension.
                if (levels.containsKey(key)) continue;
                int minY = -64, height = 384;
                ResourceLocation type = new ResourceLocation(dimension.get("type").getAsString());
                // Only dimension types found as classpath JSON files are read; a built-in type
                // such as minecraft:the_nether has no file here, so the level falls back to -64
                // and 384.
                String typeText = resources("dimension_type").get("data/" + type.toString().replace(":", "/dimension_type/") + ".json");
                if (typeText != null) {
                    JsonObject t = parse(typeText);
                    minY = t.get("min_y").getAsInt();
                    height = t.get("height").getAsInt();
                }
                List<String> layers = new ArrayList<>();
                JsonObject generator = dimension.getAsJsonObject("generator");
                if (generator != null && generator.has("settings") && generator.getAsJsonObject("settings").has("layers")) {
                    for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                        JsonObject l = layer.getAsJsonObject();
                        for (int i = 0; i < l.get("height").getAsInt(); i++) layers.add(l.get("block").getAsString());
                    }
                }
                addLevel(new ServerLevel(this, key, minY, height, layers(layers)));
            }
        } catch (Exception error) {
            throw new IllegalStateException("Cannot read the datapack dimensions", error);
        }
        running = true;
        ServerLifecycleHooks.handleServerStarting(this);
    }

    private static List<BlockState> layers(List<String> ids) {
        List<BlockState> states = new ArrayList<>();
        // An id other than bedrock or air gets a new plain block that is made and cached here,
        // rather than one looked up in the block registry.
        for (String id : ids) states.add(LAYER_BLOCKS.computeIfAbsent(id, name -> new Block(name, false)).m_49966_());
        return states;
    }

    private static JsonObject parse(String text) { return new JsonParser().parse(text).getAsJsonObject(); }

    /** Every classpath file data/NS/FOLDER/NAME.json, by its path. */
    private static Map<String, String> resources(String folder) throws Exception {
        Map<String, String> found = new LinkedHashMap<>();
        // Only the classpath's data folders are searched here, not the datapacks folder of the
        // world.
        for (URL root : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
            if (root.getProtocol().equals("jar")) {
                JarURLConnection jar = (JarURLConnection) root.openConnection();
                for (var entry : Collections.list(jar.getJarFile().entries())) {
                    String name = entry.getName();
                    if (name.matches("data/[^/]+/" + folder + "/[^/]+\\.json"))
                        found.putIfAbsent(name, new String(jar.getJarFile().getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                }
            } else {
                Path base = Path.of(root.toURI()).getParent();
                try (Stream<Path> files = Files.walk(base.resolve("data"))) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = base.relativize(file).toString().replace('\\', '/');
                        if (name.matches("data/[^/]+/" + folder + "/[^/]+\\.json")) found.putIfAbsent(name, Files.readString(file));
                    }
                }
            }
        }
        return found;
    }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    /** One tick: queued tasks, ServerTickEvent START, every level, every player (PlayerTickEvent
     * START and END around its own tick), ServerTickEvent END. */
    public void tick() {
        for (Runnable task; (task = poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        for (ServerPlayer player : List.copyOf(players.m_11314_())) {
            if (!players.m_11314_().contains(player)) continue;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    private Runnable poll() { synchronized (tasks) { return tasks.poll(); } }

    /** Logs every player out (saving them), posts the stopping hooks, then writes saved data. */
    public void stop() {
        if (!running) return;
        for (ServerPlayer player : List.copyOf(players.m_11314_())) players.logout(player);
        ServerLifecycleHooks.handleServerStopping(this);
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
        running = false;
    }
}
