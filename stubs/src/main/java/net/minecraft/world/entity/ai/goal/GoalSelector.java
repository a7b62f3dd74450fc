// A stand-in for the Minecraft type GoalSelector, not the real one.
package net.minecraft.world.entity.ai.goal;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    public void m_25363_(Goal goal) {
        goals.removeIf(w -> {
            if (w.m_26015_() != goal) return false;
            if (w.running) { w.running = false; goal.m_8041_(); }
            return true;
        });
    }

    public Set<WrappedGoal> m_148105_() { return Collections.unmodifiableSet(goals); }

    /** Stops goals that may not continue, starts usable goals whose flags are free (a lower priority
     * number takes a flag from a running goal), then ticks the running ones. */
    public void tick() {
        List<WrappedGoal> ordered = goals.stream().sorted(Comparator.comparingInt(w -> w.priority)).toList();
        for (WrappedGoal w : ordered) {
            if (w.running && !w.m_26015_().m_8045_()) { w.running = false; w.m_26015_().m_8041_(); }
        }
        for (WrappedGoal w : ordered) {
            if (w.running || !goals.contains(w)) continue;
            List<WrappedGoal> rivals = ordered.stream().filter(o -> o.running && o != w
                    && !Collections.disjoint(o.m_26015_().flags(), w.m_26015_().flags())).toList();
            if (rivals.stream().anyMatch(o -> o.priority <= w.priority) || !w.m_26015_().m_8036_()) continue;
            for (WrappedGoal o : rivals) { o.running = false; o.m_26015_().m_8041_(); }
            w.running = true;
            w.m_26015_().m_8056_();
        }
        for (WrappedGoal w : ordered) if (w.running && goals.contains(w)) w.m_26015_().m_8037_();
    }
}
