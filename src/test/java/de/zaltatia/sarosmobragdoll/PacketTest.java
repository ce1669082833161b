/*
 * Checks the wire format of PacketSpawnMobRagdoll. A spawn built from a baby pig with unusual
 * values is written by the static encoder, which the Forge channel uses. The test confirms that
 * STREAM_CODEC, used by the Fabric payload, writes the same bytes and decodes every field back
 * exactly. It also checks that a clear-all message is a single byte that decodes with clear set.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PacketTest {

    /**
     * Calls the same static encoder the Forge channel registers, and returns the written bytes.
     */
    private static byte[] encode(PacketSpawnMobRagdoll msg) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        PacketSpawnMobRagdoll.encode(msg, buf);
        return buf.toByteArray();
    }

    @Test
    void spawnRoundTripKeepsEveryField() {
        // A bare ServerLevel keyed to the overworld is enough to create the pig, so no running
        // game is needed.
        LivingEntity pig = EntityType.PIG.create(
                new ServerLevel(new ResourceKey<>(Identifier.withDefaultNamespace("overworld"))), EntitySpawnReason.COMMAND);
        // The id is above 65535, so an encoding that kept only 16 bits would not round-trip it.
        pig.setId(70000);
        // These quarter and half fractions are exact in both float and double, so the exact
        // assertEquals calls below hold.
        pig.setPos(12.25, 64.5, -301.75);
        pig.yBodyRot = 137.5f;
        pig.setBaby(true);
        // Besides the entity, of() takes the lifetime in ticks and the velocity; position, body
        // yaw and baby are read from the pig.
        PacketSpawnMobRagdoll sent = PacketSpawnMobRagdoll.of(pig, 300, new Vec3(-1.5, 2.25, 7.0));

        byte[] bytes = encode(sent);
        // The Fabric payload path goes through STREAM_CODEC: it must write the same bytes.
        FriendlyByteBuf viaCodec = new FriendlyByteBuf();
        PacketSpawnMobRagdoll.STREAM_CODEC.encode(viaCodec, sent);
        assertArrayEquals(bytes, viaCodec.toByteArray());

        PacketSpawnMobRagdoll got = PacketSpawnMobRagdoll.STREAM_CODEC.decode(new FriendlyByteBuf(bytes));
        assertEquals(false, got.clear);
        assertEquals(70000, got.entityId);
        // The type travels as its registry number, so the mapping back to PIG depends on both
        // sides sharing the same registry order.
        assertEquals(BuiltInRegistries.ENTITY_TYPE.getId(EntityType.PIG), got.entityTypeId);
        assertEquals(EntityType.PIG, BuiltInRegistries.ENTITY_TYPE.byId(got.entityTypeId));
        assertEquals(12.25, got.x);
        assertEquals(64.5, got.y);
        assertEquals(-301.75, got.z);
        assertEquals(137.5f, got.bodyYaw);
        assertEquals(-1.5f, got.vx);
        assertEquals(2.25f, got.vy);
        assertEquals(7.0f, got.vz);
        assertEquals(true, got.baby);
        assertEquals(300, got.lifeTicks);
    }

    @Test
    void clearEncodesAsOneByteAndDecodesAsClear() {
        byte[] bytes = encode(PacketSpawnMobRagdoll.clearAll());
        // Only one byte is written, so a clear message carries no entity fields.
        assertEquals(1, bytes.length);
        assertTrue(PacketSpawnMobRagdoll.decode(new FriendlyByteBuf(bytes)).clear);
    }
}
