// A stand-in for the Minecraft type ServerPlayer, not the real one.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public boolean m_20310_(int level) { return permissionLevel >= level; }
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** Moves the player, across levels when the target is another one. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addEntity(this);
        }
        m_6021_(x, y, z);
        yRot = yaw;
        xRot = pitch;
    }

    // The player's interactions, as the launcher and tests perform them: each posts the Forge event
    // the game posts first; a canceled event skips the vanilla part and returns its result.

    /** Right click in the air: RightClickItem, then the held item's use (not while cooling down). */
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41720_().m_7203_(level, this, hand).m_19089_();
    }

    /** Right click on a block with the main hand: RightClickBlock, then the held item's useOn. */
    public InteractionResult useItemOn(BlockPos at) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(level, this, InteractionHand.MAIN_HAND, at));
    }

    /** Right click on an entity with the main hand: EntityInteractSpecific, EntityInteract, then the
     * held item's interactLivingEntity. */
    public InteractionResult interact(Entity target) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        PlayerInteractEvent.EntityInteractSpecific at = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(at)) return at.getCancellationResult();
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target instanceof LivingEntity living ? m_21120_(hand).m_41647_(this, living, hand) : InteractionResult.PASS;
    }

    /** Breaks the block unless BlockEvent.BreakEvent is canceled; true when it was removed. */
    public boolean breakBlock(BlockPos at) {
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at)) && level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Places the state unless BlockEvent.EntityPlaceEvent is canceled; true when it was written. */
    public boolean placeBlock(BlockPos at, BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at)) && level.m_7731_(at, state, 3);
    }
}
