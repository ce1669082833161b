// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** A flat world: full stone blocks at y <= 63, air above. */
public abstract class Level {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() <= 63 ? BlockState.STONE : BlockState.AIR;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /**
     * Returns nothing, unlike Minecraft's addFreshEntity, which reports whether it was added; the
     * entity is keyed by its id at this call, so a later setId leaves it under the old key.
     */
    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }
}
