// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    private final M model;
    private final Identifier texture;

    public LivingEntityRenderer(M model, Identifier texture) {
        this.model = model;
        this.texture = texture;
    }

    @Override
    public EntityRenderState createRenderState(Entity entity, float partialTick) {
        return new LivingEntityRenderState();
    }

    public M getModel() {
        return model;
    }

    /**
     * The state is ignored and one fixed texture is returned, where the game's renderers choose it
     * per state.
     */
    public Identifier getTextureLocation(S state) {
        return texture;
    }
}
