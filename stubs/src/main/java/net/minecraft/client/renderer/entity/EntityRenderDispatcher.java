// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderers of the built-in types, with plain box models (pixel units, y down). */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    /**
     * Only these four types get a renderer, so getRenderer gives null for any other type, while
     * the game has one for every type; the models are fixed boxes built here rather than baked
     * from the game's layer definitions.
     */
    public EntityRenderDispatcher() {
        renderers.put(EntityType.PLAYER, living(humanoid(), "textures/entity/player/wide/steve.png"));
        renderers.put(EntityType.ZOMBIE, living(humanoid(), "textures/entity/zombie/zombie.png"));
        renderers.put(EntityType.PIG, living(quadruped(), "textures/entity/pig/pig.png"));
        renderers.put(EntityType.ENDER_DRAGON, new EntityRenderer<>());
    }

    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        return renderers.get(entity.getType());
    }

    private static EntityRenderer<?, ?> living(ModelPart root, String texture) {
        return new LivingEntityRenderer<>(new EntityModel<>(root), Identifier.withDefaultNamespace(texture));
    }

    /** Head with a hat overlay child, body, two arms, two legs. */
    private static ModelPart humanoid() {
        ModelPart hat = part(0, 0, 0, 0, box(-4.5f, -8.5f, -4.5f, 9, 9, 9));
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, 0, box(-4, -8, -4, 8, 8, 8), "hat", hat));
        parts.put("body", part(0, 0, 0, 0, box(-4, 0, -2, 8, 12, 4)));
        parts.put("right_arm", part(-5, 2, 0, 0, box(-3, -2, -2, 4, 12, 4)));
        parts.put("left_arm", part(5, 2, 0, 0, box(-1, -2, -2, 4, 12, 4)));
        parts.put("right_leg", part(-1.9f, 12, 0, 0, box(-2, 0, -2, 4, 12, 4)));
        parts.put("left_leg", part(1.9f, 12, 0, 0, box(-2, 0, -2, 4, 12, 4)));
        return new ModelPart(List.of(), parts);
    }

    /** Body, head, four legs. */
    private static ModelPart quadruped() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("body", part(0, 11, 2, (float) Math.PI / 2, box(-5, -10, -7, 10, 16, 8)));
        parts.put("head", part(0, 12, -6, 0, box(-4, -4, -8, 8, 8, 8)));
        parts.put("right_hind_leg", part(-3, 18, 7, 0, box(-2, 0, -2, 4, 6, 4)));
        parts.put("left_hind_leg", part(3, 18, 7, 0, box(-2, 0, -2, 4, 6, 4)));
        parts.put("right_front_leg", part(-3, 18, -5, 0, box(-2, 0, -2, 4, 6, 4)));
        parts.put("left_front_leg", part(3, 18, -5, 0, box(-2, 0, -2, 4, 6, 4)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart.Cube box(float x, float y, float z, float w, float h, float d) {
        return new ModelPart.Cube(x, y, z, x + w, y + h, z + d);
    }

    private static ModelPart part(float x, float y, float z, float xRot, ModelPart.Cube cube, Object... children) {
        Map<String, ModelPart> map = new LinkedHashMap<>();
        for (int i = 0; i < children.length; i += 2) map.put((String) children[i], (ModelPart) children[i + 1]);
        return new ModelPart(List.of(cube), map).setInitialPose(x, y, z, xRot, 0, 0);
    }
}
