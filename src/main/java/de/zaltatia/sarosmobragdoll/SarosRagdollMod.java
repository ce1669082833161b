package de.zaltatia.sarosmobragdoll;

import de.zaltatia.sarosmobragdoll.client.MobRagdollClient;
import de.zaltatia.sarosmobragdoll.command.SpawnRagdollCommand;
import de.zaltatia.sarosmobragdoll.network.NetworkHandler;
import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mob ragdoll mod entrypoint.
 *
 * Registers network packets, the server death hook, commands and config.
 * Client init is delegated to client-only classes through a guarded dist check, so the
 * dedicated server never touches a client-only type.
 */
@Mod(SarosRagdollMod.MODID)
public class SarosRagdollMod {

    public static final String MODID = "saros_mob_ragdoll";
    public static final Logger LOG = LoggerFactory.getLogger(MODID);

    public SarosRagdollMod(FMLJavaModLoadingContext context) {
        BusGroup modBus = context.getModBusGroup();

        FMLCommonSetupEvent.getBus(modBus).addListener(SarosRagdollMod::commonSetup);

        // Server hooks on the game bus.
        LivingDeathEvent.BUS.addListener(SarosRagdollMod::onLivingDeath);
        RegisterCommandsEvent.BUS.addListener(SarosRagdollMod::onCommands);

        // Loaded in the constructor, before common setup and before any death event reads these
        // values.
        ModConfig.load();

        // Client-only initialization, guarded so it is never referenced on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MobRagdollClient.init(modBus);
        }
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Deferred work runs on the main thread after the parallel setup phase.
        event.enqueueWork(() -> {
            NetworkHandler.init();
            // Load the native physics library and warm it up if it loaded.
            NativeInstaller.load();
            // Warm-up is attempted only when the native library actually loaded.
            if (NativeInstaller.isLoaded()) {
                NativeInstaller.warmUp();
            }
        });
    }

    /**
     * Server-side death trigger: when a non-player living entity dies, a ragdoll spawn packet
     * with its lifetime and launch velocity is sent to all clients tracking it.
     * Players never get a ragdoll.
     */
    private static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        // Only the server sends the spawn packet.
        if (dying.level().isClientSide()) return;
        if (dying instanceof Player) return; // players keep vanilla death behavior

        // Seconds to ticks at 20 ticks per second, e.g. 10 s gives 200 ticks.
        int lifeTicks = ModConfig.RAGDOLL_LIFETIME.get() * 20;
        Vec3 launch = dying.getDeltaMovement().scale(2.0);

        Entity attacker = event.getSource().getEntity();
        if (attacker != null) {
            Vec3 away = new Vec3(dying.getX() - attacker.getX(), 0.0, dying.getZ() - attacker.getZ());
            // The 1.0E-4 squared-length floor (about 0.01 blocks) skips pushing when the attacker
            // stands almost directly above or below, where the horizontal direction is undefined.
            // Example: motion (0.1,0,0) and offset (3,0,4) give (0.2,0,0) + (3.6,0,4.8) + (0,2,0)
            // = (3.8,2,4.8).
            if (away.lengthSqr() > 1.0E-4) launch = launch.add(away.normalize().scale(6.0));
        }
        launch = launch.add(0.0, 2.0, 0.0);

        // The ragdoll is purely client-side, so vanilla death is not cancelled.
        NetworkHandler.sendToTracking(PacketSpawnMobRagdoll.of(dying, lifeTicks, launch), dying);
    }

    private static void onCommands(RegisterCommandsEvent event) {
        SpawnRagdollCommand.register(event.getDispatcher());
    }
}
