// A stand-in for the Minecraft type Scoreboard, not the real one.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name, and each member's team. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " exists");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /**
     * Unlike Minecraft's removePlayerTeam, which leaves the removed team's player set as it was,
     * this stub also empties the team's member set.
     */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String member : team.members) teamOf.remove(member);
        team.members.clear();
    }

    public boolean m_6546_(String member, PlayerTeam team) {
        if (m_83500_(member) != null) m_83495_(member);
        teamOf.put(member, team);
        team.members.add(member);
        return true;
    }

    public boolean m_83495_(String member) {
        PlayerTeam team = teamOf.remove(member);
        if (team == null) return false;
        team.members.remove(member);
        return true;
    }

    public PlayerTeam m_83500_(String member) { return teamOf.get(member); }
}
