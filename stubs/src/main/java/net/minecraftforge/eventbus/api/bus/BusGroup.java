// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.eventbus.api.bus;

import java.util.HashMap;
import java.util.Map;

/** One mod's buses, one per event type. */
public final class BusGroup {
    private final Map<Class<?>, EventBus<?>> buses = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> EventBus<T> getBus(Class<T> eventType) {
        return (EventBus<T>) buses.computeIfAbsent(eventType, k -> new EventBus<>());
    }
}