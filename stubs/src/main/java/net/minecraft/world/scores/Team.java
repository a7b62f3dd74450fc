// A stand-in for the Minecraft type Team, not the real one.
package net.minecraft.world.scores;

public abstract class Team {
    public enum CollisionRule { NEVER }

    public abstract String m_5758_();
}
