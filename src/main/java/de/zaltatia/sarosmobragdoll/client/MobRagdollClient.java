package de.zaltatia.sarosmobragdoll.client;

import de.zaltatia.sarosmobragdoll.network.NetworkHandler;
import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/**
 * Client-side wiring: registers the mod's key mappings, ticks the client
 * {@link ClientRagdollManager}, and installs the client packet handler.
 */
public final class MobRagdollClient {

    private MobRagdollClient() {}

    /**
     * This must run on the client only. It installs the key registration, the tick hook and the
     * packet handler.
     */
    public static void init(BusGroup modBus) {
        RegisterKeyMappingsEvent.BUS.addListener(MobRagdollClient::registerKeyMappings);
        TickEvent.ClientTickEvent.Post.BUS.addListener(MobRagdollClient::onClientTick);

        // Install the client-only handler for the spawn packet.
        NetworkHandler.clientHandler = PacketSpawnMobRagdoll::handleClient;
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent e) {
        e.register(RagdollKeybinds.GRAB);
    }

    private static void onClientTick(TickEvent.ClientTickEvent.Post e) {
        // While the game is paused nothing ticks: physics, corpse lifetimes and hide timers all
        // freeze.
        if (Minecraft.getInstance().isPaused()) return;
        ClientRagdollManager.get().clientTick();
    }
}
