// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", Player::new, 0.6f, 1.8f);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", LivingEntity::new, 0.6f, 1.95f);
    public static final EntityType<LivingEntity> PIG = register("pig", LivingEntity::new, 0.9f, 0.9f);
    /** Drawn by a renderer that is not a LivingEntityRenderer. */
    public static final EntityType<LivingEntity> ENDER_DRAGON = register("ender_dragon", LivingEntity::new, 16f, 8f);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    /**
     * Width and height are fixed per type, so an entity's box never changes with pose or baby
     * state, unlike Minecraft's pose-dependent dimensions.
     */
    private final float width, height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), new EntityType<>(factory, width, height));
    }

    /** Loads the built-in types into the registry. */
    public static void bootstrap() {}

    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
