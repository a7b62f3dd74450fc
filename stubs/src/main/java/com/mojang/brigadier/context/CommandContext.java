// A stand-in for the Mojang type CommandContext (brigadier), not the real one.
package com.mojang.brigadier.context;

/** What a running command sees: who runs it. */
public class CommandContext<S> {
    private final S source;
    public CommandContext(S source) { this.source = source; }
    public S getSource() { return source; }
}
