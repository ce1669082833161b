package de.zaltatia.sarosmobragdoll.client.skeleton;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * The ragdoll definition for one entity type and baby variant, produced by a {@link SkeletonProvider}.
 */
public class MobSkeleton {
    public final boolean rigid;          // true = whole-mob single-body fallback
    /**
     * Exactly one bone when rigid.
     */
    public final List<Bone> bones;
    /**
     * Index into bones, pointing at the largest-box bone, which is the only one with parentIndex
     * -1.
     */
    public final int rootIndex;
    public final Identifier texture;
    public final Entity dummy;           // dummy entity the skeleton was built from
    public final EntityRenderer<?, ?> renderer;

    public MobSkeleton(boolean rigid, List<Bone> bones, int rootIndex, Identifier texture,
                       Entity dummy, EntityRenderer<?, ?> renderer) {
        this.rigid = rigid;
        this.bones = bones;
        this.rootIndex = rootIndex;
        this.texture = texture;
        this.dummy = dummy;
        this.renderer = renderer;
    }
}
