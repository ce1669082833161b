/*
 * Server-to-client payload with two shapes: a clear flag on its own, or a full spawn description.
 * A spawn description holds the type's numeric registry id, position, yaw, launch velocity, baby
 * flag and lifetime. The factories build either shape. encode writes a leading boolean and stops
 * there for clear, and decode reads fields in the same order. handleClient dispatches to the
 * client ragdoll manager. Because the type travels as a numeric id, the server and client
 * registries must assign the same ids.
 */
package de.zaltatia.sarosmobragdoll.network;

import de.zaltatia.sarosmobragdoll.SarosRagdollMod;
import de.zaltatia.sarosmobragdoll.client.ClientRagdollManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server → client: spawn a ragdoll of an entity type or clear all of them.
 * Keyed by entity type + spawn pose. {@code entityId} is the dying entity's id, or {@code -1}
 * when the ragdoll is built from the type alone.
 */
public class PacketSpawnMobRagdoll implements CustomPacketPayload {

    /**
     * Payload id under the mod namespace, returned by type() so the network layer can route the
     * packet.
     */
    public static final Type<PacketSpawnMobRagdoll> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(SarosRagdollMod.MODID, "spawn_mob_ragdoll"));
    /**
     * ofMember expects an encoder taking the message first and the buffer second, matching the
     * order of encode's parameters.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketSpawnMobRagdoll> STREAM_CODEC =
            StreamCodec.ofMember(PacketSpawnMobRagdoll::encode, PacketSpawnMobRagdoll::decode);

    /**
     * When true, every other field is a placeholder and is never serialized.
     */
    public final boolean clear;
    public final int entityId;
    /**
     * Numeric registry id, not the namespaced identifier; it is resolved again with byId on the
     * client.
     */
    public final int entityTypeId;
    public final double x, y, z;
    public final float bodyYaw, vx, vy, vz;
    public final boolean baby;
    public final int lifeTicks;

    /**
     * Private, so instances only come from of, at, clearAll or decode.
     */
    private PacketSpawnMobRagdoll(boolean clear, int entityId, int entityTypeId,
                                  double x, double y, double z, float bodyYaw,
                                  float vx, float vy, float vz, boolean baby, int lifeTicks) {
        this.clear = clear;
        this.entityId = entityId;
        this.entityTypeId = entityTypeId;
        this.x = x; this.y = y; this.z = z;
        this.bodyYaw = bodyYaw;
        this.vx = vx; this.vy = vy; this.vz = vz;
        this.baby = baby;
        this.lifeTicks = lifeTicks;
    }

    /** Spawn packet for a dying mob, taking its position, yaw and baby state, plus a launch velocity. */
    public static PacketSpawnMobRagdoll of(LivingEntity dying,
                                           int lifeTicks, Vec3 launch) {
        // The launch vector's doubles are narrowed to float to fit the payload fields.
        return new PacketSpawnMobRagdoll(false, dying.getId(),
                BuiltInRegistries.ENTITY_TYPE.getId(dying.getType()),
                dying.getX(), dying.getY(), dying.getZ(), dying.yBodyRot,
                (float) launch.x, (float) launch.y, (float) launch.z, dying.isBaby(), lifeTicks);
    }

    /** Builds a spawn packet for an entity type at a world position, with an upward launch. */
    public static PacketSpawnMobRagdoll at(EntityType<?> type, double x, double y, double z,
                                           float bodyYaw, boolean baby, int lifeTicks) {
        // Type-only spawns use entity id -1 and a fixed launch velocity of (0, 0.5, 0).
        return new PacketSpawnMobRagdoll(false, -1, BuiltInRegistries.ENTITY_TYPE.getId(type),
                x, y, z, bodyYaw, 0f, 0.5f, 0f, baby, lifeTicks);
    }

    public static PacketSpawnMobRagdoll clearAll() {
        // The type id and coordinates here are placeholders that encode skips.
        return new PacketSpawnMobRagdoll(true, -1, 0, 0, 0, 0, 0f, 0f, 0f, 0f, false, 0);
    }

    public static void encode(PacketSpawnMobRagdoll msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.clear);
        // A clear packet is therefore a single boolean.
        if (msg.clear) return;
        // Fixed four-byte int, since a VarInt would spend five bytes on -1.
        buf.writeInt(msg.entityId);
        buf.writeVarInt(msg.entityTypeId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.bodyYaw);
        buf.writeFloat(msg.vx);
        buf.writeFloat(msg.vy);
        buf.writeFloat(msg.vz);
        buf.writeBoolean(msg.baby);
        buf.writeVarInt(msg.lifeTicks);
    }

    /**
     * Must read fields in exactly the order encode writes them, so any change to one must be
     * mirrored in the other.
     */
    public static PacketSpawnMobRagdoll decode(FriendlyByteBuf buf) {
        boolean clear = buf.readBoolean();
        // Returns a fresh clear packet and reads nothing further, matching encode's early return.
        if (clear) return clearAll();
        int entityId = buf.readInt();
        int entityTypeId = buf.readVarInt();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float yaw = buf.readFloat();
        float vx = buf.readFloat();
        float vy = buf.readFloat();
        float vz = buf.readFloat();
        boolean baby = buf.readBoolean();
        int life = buf.readVarInt();
        return new PacketSpawnMobRagdoll(false, entityId, entityTypeId, x, y, z, yaw, vx, vy, vz, baby, life);
    }

    @Override
    public Type<PacketSpawnMobRagdoll> type() {
        return TYPE;
    }

    public static void handleClient(PacketSpawnMobRagdoll msg) {
        if (msg.clear) {
            ClientRagdollManager.get().clearAll();
            return;
        }
        // Resolves the numeric id against the client's registry, and a null result drops the
        // packet silently.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.byId(msg.entityTypeId);
        if (type == null) return;
        // entityId is passed through as is, so it is -1 for ragdolls built from a type alone.
        ClientRagdollManager.get().spawn(type, msg.entityId,
                msg.x, msg.y, msg.z, msg.bodyYaw, msg.vx, msg.vy, msg.vz, msg.baby, msg.lifeTicks);
    }
}
