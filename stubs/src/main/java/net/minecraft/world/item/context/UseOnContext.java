// A stand-in for the Minecraft type UseOnContext, not the real one.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Level level;
    private final Player player;

    /**
     * The hand and clicked position are not kept here, while Minecraft's context exposes both.
     */
    public UseOnContext(Level level, Player player, InteractionHand hand, BlockPos clicked) {
        this.level = level;
        this.player = player;
    }

    public Player m_43723_() { return player; }
    public Level m_43725_() { return level; }
}
