// Stand-in for Fabric Loader/API (host, not on Maven Central): only the members the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {}

    public static Collection<ServerPlayer> tracking(Entity entity) {
        return ServerLevel.playersTracking(entity);
    }
}