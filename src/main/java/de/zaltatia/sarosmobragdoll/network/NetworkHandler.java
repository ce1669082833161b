package de.zaltatia.sarosmobragdoll.network;

import de.zaltatia.sarosmobragdoll.SarosRagdollMod;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/**
 * Sends {@link PacketSpawnMobRagdoll} from server to client through whichever loader's init ran:
 * a Forge channel ({@link #init}) or the Fabric play payload ({@link #initServer}).
 */
public final class NetworkHandler {

    /** Client-side handler for received packets; installed by the client init. */
    public static Consumer<PacketSpawnMobRagdoll> clientHandler;

    private static SimpleChannel channel;

    private NetworkHandler() {}

    /** Forge: registers the packet on the mod's channel. */
    public static void init() {
        channel = ChannelBuilder.named(Identifier.fromNamespaceAndPath(SarosRagdollMod.MODID, "main")).simpleChannel();
        channel.messageBuilder(PacketSpawnMobRagdoll.class)
                .encoder(PacketSpawnMobRagdoll::encode)
                .decoder(PacketSpawnMobRagdoll::decode)
                .consumerMainThread((msg, ctx) -> clientHandler.accept(msg))
                .add();
    }

    /** Fabric: registers the server-to-client play payload with its codec. */
    public static void initServer() {
        PayloadTypeRegistry.playS2C().register(PacketSpawnMobRagdoll.TYPE, PacketSpawnMobRagdoll.STREAM_CODEC);
    }

    /** Sends to every player tracking the entity. */
    public static void sendToTracking(PacketSpawnMobRagdoll msg, Entity entity) {
        if (channel != null) {
            channel.send(msg, PacketDistributor.TRACKING_ENTITY.with(entity));
        } else {
            for (ServerPlayer player : PlayerLookup.tracking(entity)) ServerPlayNetworking.send(player, msg);
        }
    }

    public static void sendToPlayer(PacketSpawnMobRagdoll msg, ServerPlayer player) {
        if (channel != null) {
            channel.send(msg, PacketDistributor.PLAYER.with(player));
        } else {
            ServerPlayNetworking.send(player, msg);
        }
    }
}
