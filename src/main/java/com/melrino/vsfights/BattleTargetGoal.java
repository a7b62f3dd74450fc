/*
 * An AI target goal that is active while game.fighting(mob) holds. At start and on each m_8037_
 * call, it keeps the mob's target if game.opponents accepts it and otherwise swaps in
 * game.nearestOpponent. When the goal stops, it clears the target.
 */
package com.melrino.vsfights;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

final class BattleTargetGoal extends Goal {
    private final BattleManager game;
    private final Mob mob;

    BattleTargetGoal(BattleManager game, Mob mob) {
        this.game = game;
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        return game.fighting(mob);
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        m_8037_();
    }

    @Override
    public void m_8037_() {
        var current = mob.m_5448_();
        // A target that is null or no longer an opponent fails this check and is replaced.
        if (!game.opponents(mob, current)) {
            mob.m_6710_(game.nearestOpponent(mob));
        }
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
    }
}
