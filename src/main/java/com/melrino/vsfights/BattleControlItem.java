/*
 * Lets a player send a start or stop battle command by using the item in the air or on a block.
 * Both paths share activate, which refuses use outside the arena or during the item's cooldown. On
 * the server it then sets a cooldown, sends the command through VSFights.BATTLES and plays a click
 * only when the reported phase changed.
 */
package com.melrino.vsfights;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Item that starts or stops the battle when used inside the arena.
 *
 * The server checks the arena, the item cooldown and the battle state
 * before passing the click on as a battle command.
 */
public final class BattleControlItem extends Item {
    /**
     * Chooses the command sent, the tooltip colour and the click pitch.
     */
    private final boolean start;

    public BattleControlItem(boolean start) {
        super(new Properties().m_41487_(1).m_41486_());
        this.start = start;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
        Level level, Player player, InteractionHand hand
    ) {
        InteractionResult result = activate(level, player);
        return new InteractionResultHolder<>(result, player.m_21120_(hand));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Using the item on a block behaves the same as using it in the air.
        return activate(context.m_43725_(), context.m_43723_());
    }

    private InteractionResult activate(Level level, @Nullable Player player) {
        if (player == null) return InteractionResult.PASS;
        if (!VSFights.ARENA.isArena(level)) {
            // The hint is sent only when f_46443_ is false.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_(
                    "message.vsfights.controls_arena_only"
                ), true);
            }
            return InteractionResult.FAIL;
        }
        // Ignore clicks while the item is on cooldown.
        if (player.m_36335_().m_41519_(this)) return InteractionResult.FAIL;

        // Only the server changes the battle state.
        if (player instanceof ServerPlayer serverPlayer) {
            // The cooldown of 10 is set before the command, so a quick second click fails the
            // cooldown check above.
            player.m_36335_().m_41524_(this, 10);
            // Comparing the phase before and after the command keeps a command that changed
            // nothing silent.
            String before = VSFights.BATTLES.state(serverPlayer).m_128461_("phase");
            // Passes 3 for start and 22 for stop, with both other arguments 0.
            VSFights.BATTLES.handle(serverPlayer, start ? 3 : 22, 0, 0);
            String after = VSFights.BATTLES.state(serverPlayer).m_128461_("phase");
            if (!before.equals(after)) {
                // Starting plays the click higher (1.15) than stopping (0.85).
                level.m_5594_(
                    null, player.m_20183_(), VsSounds.get("ui_click"),
                    SoundSource.PLAYERS, 0.45F, start ? 1.15F : 0.85F
                );
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(
        ItemStack stack, @Nullable Level level, List<Component> tooltip,
        TooltipFlag flag
    ) {
        // The first tooltip line names the action in aqua for start or red for stop, and a grey
        // host note follows it.
        tooltip.add(Component.m_237115_(start
            ? "tooltip.vsfights.start_control"
            : "tooltip.vsfights.stop_control").m_130940_(start ? ChatFormatting.AQUA : ChatFormatting.RED));
        tooltip.add(Component.m_237115_("tooltip.vsfights.control_host")
            .m_130940_(ChatFormatting.GRAY));
    }
}
