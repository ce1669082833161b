// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** The players tracking an entity: every other player in its level. */
    public static List<ServerPlayer> playersTracking(Entity entity) {
        return ((ServerLevel) entity.level()).players().stream().filter(p -> p != entity).toList();
    }
}