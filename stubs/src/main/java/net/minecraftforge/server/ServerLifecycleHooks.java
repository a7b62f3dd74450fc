// A stand-in for the Forge type ServerLifecycleHooks, not the real one.
package net.minecraftforge.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** Forge's side of a server's life: commands registered at start, the stopping event, commands run. */
public final class ServerLifecycleHooks {
    private static MinecraftServer current;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    private ServerLifecycleHooks() {}

    /** The running server (the last one started), or null. */
    public static MinecraftServer getCurrentServer() { return current; }

    /** Called by MinecraftServer.start once its levels exist: posts RegisterCommandsEvent with a fresh dispatcher. */
    public static void handleServerStarting(MinecraftServer server) {
        current = server;
        dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Called by MinecraftServer.stop before saving: posts ServerStoppingEvent. */
    public static void handleServerStopping(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Runs a command line (without the slash) as the player, on the server thread; a bad line answers the player with the error. */
    public static void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }
}
