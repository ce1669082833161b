/*
 * Registers a chat command that lets a player spawn a ragdoll of any registered entity type at
 * their own position, or clear all ragdolls. The server only builds and routes packets: a spawn
 * packet goes to every player in the caller's level within 128 blocks, and a clear packet goes to
 * every player in the source's level. The ragdolls themselves are created on each client when it
 * handles the packet.
 */
package de.zaltatia.sarosmobragdoll.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.zaltatia.sarosmobragdoll.ModConfig;
import de.zaltatia.sarosmobragdoll.network.NetworkHandler;
import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

/**
 * {@code /saros_spawn_ragdoll <type>} (spawn a ragdoll of the given entity type at your position) and
 * {@code /saros_spawn_ragdoll clear} (wipe all ragdolls). The type argument is an entity-type id
 * (e.g. {@code minecraft:pig}) so every modded entity is reachable without per-type branches.
 */
public class SpawnRagdollCommand {

    /**
     * Squared so it can be compared directly with distanceToSqr without a square root; 128 blocks
     * gives 16384.
     */
    private static final double SEND_RADIUS_SQR = 128.0 * 128.0;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("saros_spawn_ragdoll")
                        .requires(cs -> true)
                        .then(Commands.literal("clear")
                                .executes(ctx -> clear(ctx.getSource())))
                        .then(Commands.argument("type", IdentifierArgument.id())
                                .executes(ctx -> spawn(ctx.getSource(), IdentifierArgument.getId(ctx, "type"))))
        );
    }

    private static int spawn(CommandSourceStack source, Identifier typeId) throws CommandSyntaxException {
        // Throws for console or command-block sources, and Brigadier reports this as a command
        // failure.
        ServerPlayer self = source.getPlayerOrException();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(typeId).orElse(null);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown entity type: " + typeId));
            return 0;
        }
        // The config value is multiplied by 20 ticks per second, so 30 becomes 600 ticks.
        int lifeTicks = ModConfig.RAGDOLL_LIFETIME.get() * 20;
        PacketSpawnMobRagdoll msg = PacketSpawnMobRagdoll.at(type,
                self.getX(), self.getY(), self.getZ(), self.yBodyRot, false, lifeTicks);
        sendNear(self.level(), self.getX(), self.getY(), self.getZ(), msg);
        // The true flag also broadcasts the message to operators.
        source.sendSuccess(() -> Component.literal("Spawned a ragdoll of " + typeId), true);
        return 1;
    }

    private static int clear(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        PacketSpawnMobRagdoll clear = PacketSpawnMobRagdoll.clearAll();
        // Goes to every player in this level regardless of distance, while players in other levels
        // get nothing.
        for (ServerPlayer p : level.players()) NetworkHandler.sendToPlayer(clear, p);
        source.sendSuccess(() -> Component.literal("Cleared mob ragdolls"), true);
        return 1;
    }

    private static void sendNear(ServerLevel level, double x, double y, double z, PacketSpawnMobRagdoll msg) {
        for (ServerPlayer p : level.players()) {
            // The boundary is inclusive: a player exactly 128 blocks away still receives the
            // packet.
            if (p.distanceToSqr(x, y, z) <= SEND_RADIUS_SQR) NetworkHandler.sendToPlayer(msg, p);
        }
    }
}
