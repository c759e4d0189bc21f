// Stand-in for Forge's event bus (not the real library): registers handlers and posts events to them.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** Calls the handlers by priority; returns true when the event ended cancelled. */
    boolean post(Event event);
}
