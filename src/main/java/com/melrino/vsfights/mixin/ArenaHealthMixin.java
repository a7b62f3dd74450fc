/*
 * Replaces the computed max-health value of an attribute instance when it carries the
 * FighterTuning HEALTH_OVERRIDE modifier, so that modifier's amount becomes the exact value
 * regardless of base and other modifiers.
 */
package com.melrino.vsfights.mixin;

import com.melrino.vsfights.FighterTuning;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AttributeInstance.class, remap = false)
public abstract class ArenaHealthMixin {
    /**
     * Both method names are listed so the injection matches whichever one the loaded class uses;
     * it runs at return, after the normal value is computed.
     */
    @Inject(method = {"calculateValue()D", "m_22137_()D"}, at = @At("RETURN"), cancellable = true)
    private void vsfights$healthOverride(CallbackInfoReturnable<Double> cir) {
        AttributeInstance self = (AttributeInstance) (Object) this;
        if (self.m_22099_() != Attributes.f_22276_) return;
        AttributeModifier modifier = self.m_22111_(FighterTuning.HEALTH_OVERRIDE);
        // Amounts below 1 or above MAX_HP leave the normal value in place.
        if (modifier != null && modifier.m_22218_() >= 1 && modifier.m_22218_() <= FighterTuning.MAX_HP) {
            cir.setReturnValue(modifier.m_22218_());
        }
    }
}
