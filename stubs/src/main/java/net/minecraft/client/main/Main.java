// A stand-in for the Minecraft type Main (the game's launcher), not the real one.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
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

    /** Runs n game ticks: the server's, then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
        }
    }

    /** Stops the server (ServerStoppingEvent, saved data written) and leaves the world. */
    public void stop() {
        client.leave();
        server.stop();
    }

    /** One player input line (see README); returns false on quit. */
    public boolean input(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "quit" -> { return false; }
            default -> System.out.println("Unknown input: " + line);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Main game = boot(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && game.input(line); ) { }
        game.stop();
    }
}
