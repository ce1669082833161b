// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {}
}