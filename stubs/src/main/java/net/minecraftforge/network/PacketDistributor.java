// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    /**
     * In this stub, this is every other player in the entity's level at any distance, unlike
     * Minecraft's range-limited tracking.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(ServerLevel::playersTracking);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    public record PacketTarget(List<ServerPlayer> players) {}

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(T value) {
        return new PacketTarget(targets.apply(value));
    }
}
