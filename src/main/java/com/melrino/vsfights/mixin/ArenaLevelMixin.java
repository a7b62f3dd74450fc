/*
 * Stops Level block writes onto protected arena blocks by letting ArenaProtection decide at the
 * head of the write method.
 */
package com.melrino.vsfights.mixin;

import com.melrino.vsfights.ArenaProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Both method names are listed because remapping is off, so the injection matches whichever name
 * the method has at runtime.
 */
@Mixin(value = Level.class, remap = false)
public abstract class ArenaLevelMixin {
    /**
     * Refuses a block write on a protected arena block unless it runs inside
     * ArenaProtection.managed for that position.
     */
    @Inject(method = {"setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z",
            "m_7731_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"},
            at = @At("HEAD"), cancellable = true)
    private void vsfights$protectBlock(BlockPos at, BlockState state, int flags, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the write, so the world is left unchanged and callers see
        // false.
        if (ArenaProtection.denies((Level) (Object) this, at)) cir.setReturnValue(false);
    }
}
