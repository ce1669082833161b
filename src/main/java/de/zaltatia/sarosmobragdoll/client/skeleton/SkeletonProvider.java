package de.zaltatia.sarosmobragdoll.client.skeleton;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;

/**
 * Derives a {@link MobSkeleton} for an entity type, or {@code null} if none can be built.
 */
public interface SkeletonProvider {
    /**
     * Null means no skeleton for this type. The vanilla implementation returns null on every build
     * failure.
     */
    @Nullable
    MobSkeleton build(EntityType<?> type, ClientLevel level);
}
