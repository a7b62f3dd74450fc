// A stand-in for the Minecraft type SoundEvents, not the real one.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names; each is named after its field. */
public class SoundEvents {
    public static final SoundEvent f_144243_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_144243_"));
}
