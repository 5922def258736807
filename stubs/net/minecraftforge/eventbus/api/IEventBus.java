// Stand-in of Forge's IEventBus (host of the mod).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Subscribes every public method of the object marked with SubscribeEvent. */
    void register(Object target);

    /** Delivers the event to each listener of its type; true when a listener canceled it. */
    boolean post(Event event);
}
