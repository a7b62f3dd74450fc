// A stand-in for the Minecraft type InteractionResultHolder, not the real one.
package net.minecraft.world;

/** A use's result; the object it leaves (usually the held stack) is not kept, as nothing reads it. */
public class InteractionResultHolder<T> {
    private final InteractionResult result;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; }

    public static <T> InteractionResultHolder<T> m_19098_(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide), object);
    }

    public InteractionResult m_19089_() { return result; }
}
