// A stand-in for the Forge type ServerLifecycleHooks, not the real one.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Forge's side of a server's life: commands registered at start, the stopping event, commands run (phase 2). */
public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    /** Called by MinecraftServer.start once its levels exist: posts RegisterCommandsEvent. */
    public static void handleServerStarting(MinecraftServer server) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Called by MinecraftServer.stop before saving: posts ServerStoppingEvent. */
    public static void handleServerStopping(MinecraftServer server) {
        throw new UnsupportedOperationException("not written yet");
    }

    /** Runs a command line (without the slash) as the player, on the server thread. */
    public static void runCommand(ServerPlayer player, String command) {
        throw new UnsupportedOperationException("not written yet");
    }
}
