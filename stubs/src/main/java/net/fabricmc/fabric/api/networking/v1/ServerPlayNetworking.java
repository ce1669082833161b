// Stand-in for Fabric Loader/API (host, not on Maven Central): only the members the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** Encodes the payload with its registered codec; the bytes reach the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        FriendlyByteBuf buf = new FriendlyByteBuf();
        PayloadTypeRegistry.playS2C().codec(id).encode(buf, payload);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getId() == player.getId()) {
            ClientPlayNetworking.receive(id, buf.toByteArray());
        }
    }
}