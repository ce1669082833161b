// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class RegisterKeyMappingsEvent {
    public static final EventBus<RegisterKeyMappingsEvent> BUS = new EventBus<>();

    public void register(KeyMapping keyMapping) {
        Minecraft.getInstance().keyMappings.add(keyMapping);
    }
}