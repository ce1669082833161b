/*
 * Server-side setup that loads the config and the native physics library, then turns each
 * non-player mob death into a ragdoll spawn packet. The launch velocity is built from the mob's
 * motion, a push away from the killer and an upward lift. It also registers the ragdoll spawn
 * command.
 */
package de.zaltatia.sarosmobragdoll.fabric;

import de.zaltatia.sarosmobragdoll.ModConfig;
import de.zaltatia.sarosmobragdoll.command.SpawnRagdollCommand;
import de.zaltatia.sarosmobragdoll.network.NetworkHandler;
import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class SarosRagdollFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        NetworkHandler.initServer();
        ModConfig.load();

        NativeInstaller.load();
        // Warm-up is skipped when the native library did not load.
        if (NativeInstaller.isLoaded()) {
            NativeInstaller.warmUp();
        }

        ServerLivingEntityEvents.AFTER_DEATH.register(SarosRagdollFabric::onDeath);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            SpawnRagdollCommand.register(dispatcher));
    }

    private static void onDeath(LivingEntity dying, DamageSource source) {
        // Deaths are handled only on the server, and players get no ragdoll.
        if (dying.level().isClientSide()) return;
        if (dying instanceof Player) return;

        // The setting is in seconds and converts at 20 ticks per second, so 5 becomes 100 ticks.
        int lifeTicks = ModConfig.RAGDOLL_LIFETIME.get() * 20;
        Vec3 launch = dying.getDeltaMovement().scale(2.0);
        Entity attacker = source.getEntity();
        if (attacker != null) {
            // Push the ragdoll horizontally away from the attacker
            Vec3 away = new Vec3(dying.getX() - attacker.getX(), 0.0, dying.getZ() - attacker.getZ());
            // Skips the push when killer and victim share nearly the same X/Z, since normalizing a
            // near-zero vector gives no usable direction.
            if (away.lengthSqr() > 1.0E-4) {
                launch = launch.add(away.normalize().scale(6.0));
            }
        }
        // For example, a still mob killed by an attacker due west ends with launch (6, 2, 0).
        launch = launch.add(0.0, 2.0, 0.0);

        // Only clients tracking the dead mob receive the packet.
        NetworkHandler.sendToTracking(PacketSpawnMobRagdoll.of(dying, lifeTicks, launch), dying);
    }
}
