/*
 * Gives a player an arena-only tool, bound to one Stat, that passes each use to
 * VSFights.BATTLES.adjustWithTool. The use lands either on a LivingEntity the item is used on
 * directly, or on the first tuning target found along a ray from the player's eye. Both paths do
 * nothing outside the arena and adjust only for a ServerPlayer. The player's m_6144_() flag is
 * passed through unchanged. The tooltip chooses its description key by stat and adds a step line
 * keyed off the item's own m_5524_() id.
 */
package com.melrino.vsfights;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

final class FighterControlItem extends Item {
    /**
     * PULSE is the only stat with its own tooltip key; the other three share the tuning-tool text.
     */
    enum Stat { HEALTH, POWER, SCALE, PULSE }

    /**
     * Fixed at construction, so every use of this instance adjusts this one stat.
     */
    private final Stat stat;

    FighterControlItem(Stat stat) {
        super(new Properties().m_41487_(1));
        this.stat = stat;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Outside the arena level the interaction is passed on untouched.
        if (!VSFights.ARENA.isArena(player.m_9236_())) return InteractionResult.PASS;
        // Only a server-side player triggers the change; the other side skips it and still reaches
        // the same return.
        if (player instanceof ServerPlayer serverPlayer) VSFights.BATTLES.adjustWithTool(serverPlayer, target, stat, player.m_6144_());
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!VSFights.ARENA.isArena(level)) return InteractionResultHolder.m_19098_(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            Vec3 eye = player.m_146892_();
            // The end point is the eye plus the m_20154_() vector scaled by 48.0, which bounds how
            // far a target can be.
            Vec3 reach = eye.m_82549_(player.m_20154_().m_82490_(48.0));
            // Stops at the first block collider and ignores fluids, so the entity search below
            // cannot reach past a wall.
            BlockHitResult block = level.m_45547_(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 limit = block.m_82450_();
            // Entities are searched only up to the block hit point, inside the player's box swept
            // along the ray and grown by 1.0, and only those the manager accepts as tuning targets
            // for this player qualify.
            EntityHitResult hit = ProjectileUtil.m_37304_(level, player, eye, limit, player.m_20191_().m_82369_(limit.m_82546_(eye)).m_82400_(1.0),
                entity -> VSFights.BATTLES.isTuningTarget(serverPlayer, entity));
            if (hit != null) {
                VSFights.BATTLES.adjustWithTool(serverPlayer, hit.m_82443_(), stat, player.m_6144_());
            } else {
                // When nothing qualifies along the ray, the player gets the tune_aim message
                // instead of an adjustment.
                player.m_5661_(Component.m_237115_("message.vsfights.tune_aim"), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(stat == Stat.PULSE ? "tooltip.vsfights.hp_pulse" : "tooltip.vsfights.tuning_tool").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(m_5524_() + ".step").m_130940_(ChatFormatting.AQUA));
    }
}
