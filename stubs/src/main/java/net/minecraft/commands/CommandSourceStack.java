// A stand-in for the Minecraft type CommandSourceStack, not the real one.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: here always a player. */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    /** The player running the command. */
    public ServerPlayer m_81375_() throws CommandSyntaxException { return player; }

    /** A success message to the player. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { player.m_213846_(message.get()); }

    /** A failure message to the player, in red. */
    public void m_81352_(Component message) { player.m_213846_(message.m_6881_().m_130940_(ChatFormatting.RED)); }
}
