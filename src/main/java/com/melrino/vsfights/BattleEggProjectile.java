/*
 * Carries a round id and a refund flag, and hands itself to VSFights.BATTLES at most once. It
 * calls landEgg when m_6532_ reports a hit. It calls cancelEgg when the round stops accepting
 * eggs, when the flight passes 100 ticks, when it drops below y 56, or when cancel() is called.
 * The settled flag guards all of these paths and is saved with round and refundable, so a reloaded
 * egg keeps that state. The hooks act only while the level's f_46443_ flag is false.
 */
package com.melrino.vsfights;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * A thrown egg that deploys a fighter where it hits.
 */
public final class BattleEggProjectile extends ThrowableItemProjectile {
    private UUID round;
    private boolean refundable;
    private boolean settled;

    public BattleEggProjectile(EntityType<? extends BattleEggProjectile> type, Level level) {
        super(type, level);
    }

    BattleEggProjectile(Level level, ServerPlayer owner, ItemStack egg, UUID round, boolean refundable) {
        super(VsContent.BATTLE_EGG.get(), owner, level);
        // The round and refund choice are stored here and later passed unchanged to landEgg or
        // cancelEgg.
        this.round = round;
        this.refundable = refundable;
        m_37446_(egg.m_255036_(1));
    }

    UUID round() {
        return round;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42608_;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (!m_9236_().f_46443_ && !settled) {
            // settled is set before landEgg runs, so a second hit cannot deploy twice. The owner
            // is passed only when it is a ServerPlayer, and null otherwise.
            settled = true;
            VSFights.BATTLES.landEgg(this, hit.m_82450_(),
                    m_19749_() instanceof ServerPlayer player ? player : null,
                    m_7846_(), round, refundable);
            m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        // An egg that is already settled, such as one reloaded with Settled true, is removed at
        // once without calling the manager again.
        if (!m_9236_().f_46443_ && settled) {
            m_146870_();
            return;
        }
        // These checks run before super.m_8119_(), so a stale egg is dropped without taking one
        // more step.
        if (!m_9236_().f_46443_ && !settled
                && (!VSFights.BATTLES.acceptsRound(round) || f_19797_ > 100)) {
            // Give up when the round no longer accepts eggs or the flight takes too long.
            settled = true;
            VSFights.BATTLES.cancelEgg(this, m_19749_() instanceof ServerPlayer player ? player : null,
                    m_7846_(), round, refundable);
            m_146870_();
            return;
        }
        super.m_8119_();
        // Checked after super.m_8119_() so the height is read at the new position. A hit during
        // that step has already set settled, so this branch is skipped.
        if (!m_9236_().f_46443_ && !settled && m_20186_() < 56.0) {
            // Cancel eggs that fall below y 56.
            settled = true;
            VSFights.BATTLES.cancelEgg(this, m_19749_() instanceof ServerPlayer player ? player : null,
                    m_7846_(), round, refundable);
            m_146870_();
        }
    }

    /**
     * Cancels through cancelEgg only if nothing has settled the egg yet, but removes the egg in
     * every case.
     */
    void cancel() {
        if (!settled) {
            settled = true;
            VSFights.BATTLES.cancelEgg(this, m_19749_() instanceof ServerPlayer player ? player : null,
                    m_7846_(), round, refundable);
        }
        m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // round is written only when it is set, and the load code maps a missing key back to null.
        if (round != null) tag.m_128362_("VSFightsRound", round);
        tag.m_128379_("Refundable", refundable);
        tag.m_128379_("Settled", settled);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        round = tag.m_128403_("VSFightsRound") ? tag.m_128342_("VSFightsRound") : null;
        refundable = tag.m_128471_("Refundable");
        settled = tag.m_128471_("Settled");
    }
}
