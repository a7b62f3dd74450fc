// A stand-in for the Minecraft type TooltipFlag, not the real one.
package net.minecraft.world.item;

public interface TooltipFlag {
}
