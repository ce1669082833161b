// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public class TickEvent {

    public static class ClientTickEvent extends TickEvent {

        public static class Post extends ClientTickEvent {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }
}