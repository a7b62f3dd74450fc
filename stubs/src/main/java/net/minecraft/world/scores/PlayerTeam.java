// A stand-in for the Minecraft type PlayerTeam, not the real one.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    private final String name;
    final Set<String> members = new LinkedHashSet<>();
    private ChatFormatting color;
    private boolean friendlyFire = true, seeFriendlyInvisibles = true;
    private CollisionRule collisionRule;

    public PlayerTeam(String name) { this.name = name; }

    @Override public String m_5758_() { return name; }
    public Set<String> members() { return members; }
    public void m_83351_(ChatFormatting color) { this.color = color; }
    public ChatFormatting color() { return color; }
    public void m_83355_(boolean value) { friendlyFire = value; }
    public boolean friendlyFire() { return friendlyFire; }
    public void m_83362_(boolean value) { seeFriendlyInvisibles = value; }
    public void m_83344_(CollisionRule rule) { collisionRule = rule; }
    public CollisionRule collisionRule() { return collisionRule; }
}
