// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class FMLCommonSetupEvent {
    private final List<Runnable> work = new ArrayList<>();

    public static EventBus<FMLCommonSetupEvent> getBus(BusGroup group) {
        return group.getBus(FMLCommonSetupEvent.class);
    }

    /** Deferred to the main thread, after the parallel setup phase. */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}