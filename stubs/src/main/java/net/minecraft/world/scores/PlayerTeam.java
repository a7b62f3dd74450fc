// A stand-in for the Minecraft type PlayerTeam, not the real one.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    private final String name;
    final Set<String> members = new LinkedHashSet<>();

    public PlayerTeam(String name) { this.name = name; }

    @Override public String m_5758_() { return name; }
    // Nothing here draws team colours or applies team rules to damage, sight or collisions.
    public void m_83351_(ChatFormatting color) { }
    public void m_83355_(boolean value) { }
    public void m_83362_(boolean value) { }
    public void m_83344_(CollisionRule rule) { }
}
