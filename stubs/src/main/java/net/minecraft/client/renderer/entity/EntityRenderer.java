// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {

    public EntityRenderState createRenderState(Entity entity, float partialTick) {
        return new EntityRenderState();
    }
}