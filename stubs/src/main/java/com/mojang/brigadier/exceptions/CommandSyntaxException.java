// A stand-in for the Mojang type CommandSyntaxException (brigadier), not the real one.
package com.mojang.brigadier.exceptions;

/** A command line that cannot run; its message goes back to the one who ran it. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
