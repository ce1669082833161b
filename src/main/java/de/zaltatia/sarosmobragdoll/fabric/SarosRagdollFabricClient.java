/*
 * Client setup that passes incoming ragdoll spawn packets to the client's main thread, registers
 * the grab key, and advances the ragdoll manager after every client tick while the game is not
 * paused.
 */
package de.zaltatia.sarosmobragdoll.fabric;

import de.zaltatia.sarosmobragdoll.client.ClientRagdollManager;
import de.zaltatia.sarosmobragdoll.client.RagdollKeybinds;
import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class SarosRagdollFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(PacketSpawnMobRagdoll.TYPE, (payload, context) -> {
            // Handling is queued through execute so it runs on the client's main thread.
            context.client().execute(() -> PacketSpawnMobRagdoll.handleClient(payload));
        });

        KeyMappingHelper.registerKeyMapping(RagdollKeybinds.GRAB);
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Skipping paused ticks freezes ragdolls instead of advancing them.
            if (!mc.isPaused()) ClientRagdollManager.get().clientTick();
        });
    }
}
