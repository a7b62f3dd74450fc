package com.melrino.vsfights.mixin;

import com.melrino.vsfights.ArenaProtection;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LevelChunkSection.class, remap = false)
public abstract class ArenaSectionMixin {
    /**
     * A write that reaches a bound arena section directly keeps the old state on a protected
     * block, unless it runs inside ArenaProtection.managed for that position.
     */
    @Inject(method = {"setBlockState(IIILnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/level/block/state/BlockState;",
            "m_62986_(IIILnet/minecraft/world/level/block/state/BlockState;)Lnet/minecraft/world/level/block/state/BlockState;"},
            at = @At("HEAD"), cancellable = true)
    private void vsfights$protectSection(int x, int y, int z, BlockState state, CallbackInfoReturnable<BlockState> cir) {
        LevelChunkSection self = (LevelChunkSection) (Object) this;
        if (ArenaProtection.deniesSection(self, x, y, z)) cir.setReturnValue(self.m_62982_(x, y, z));
    }
}
