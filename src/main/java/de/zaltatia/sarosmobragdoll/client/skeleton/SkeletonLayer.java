/*
 * Holds one model part, the index of the skeleton bone it attaches to, its RenderType and an
 * inflate flag, all final and set once by the constructor.
 */
package de.zaltatia.sarosmobragdoll.client.skeleton;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class SkeletonLayer {
    public final ModelPart part;
    /** Index of the skeleton bone this part is attached to. */
    public final int boneIndex;
    public final RenderType renderType;
    public final boolean inflate;

    public SkeletonLayer(ModelPart part, int boneIndex, RenderType renderType, boolean inflate) {
        this.part = part; this.boneIndex = boneIndex; this.renderType = renderType; this.inflate = inflate;
    }
}
