// A stand-in for the Forge type IEventBus, not the real one.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An object registers its instance @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);
    /** Runs the handlers for the event's class and its superclasses; returns whether it ends canceled. */
    boolean post(Event event);
}
