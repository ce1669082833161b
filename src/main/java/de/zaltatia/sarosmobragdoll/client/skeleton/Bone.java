package de.zaltatia.sarosmobragdoll.client.skeleton;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import net.minecraft.client.model.geom.ModelPart;

/**
 * One physics body of a mob's ragdoll, derived from a part of the baked model.
 *  - model data: {@link #part}, {@link #parentIndex}, {@link #mass}, {@link #halfExtents}, {@link #localBoxCenter},
 *    {@link #renderScale}.
 *  - ragdoll-space rest pose (+Y up, X mirrored): {@link #restCenter}, {@link #restRotation}, {@link #jointPivot}.
 */
public class Bone {
    /**
     * Null only for the rigid fallback bone; for model-built bones it is the part whose own cubes
     * sized the box.
     */
    public final ModelPart part;     // the model part this bone follows; null for a rigid fallback bone
    /**
     * Model-built skeletons have exactly one bone with -1, the skeleton's root.
     */
    public final int parentIndex;    // -1 = root
    /**
     * Model-built bones are clamped between a floor relative to the heaviest bone and MAX_MASS by
     * the provider.
     */
    public final float mass;

    // Model-only data.
    public final Vector3f halfExtents;    // box half extents in model units, before renderScale
    /** Box center in part-local model units. */
    public final Vector3f localBoxCenter;
    public final float renderScale;        // ×1 for mobs, ×0.5 for baby variants

    // Ragdoll-space rest pose.
    public final Vector3f restCenter;
    /**
     * Includes the 180° turn about Z that matches the ragdoll-space flip of positions.
     */
    public final Quaternion restRotation;
    /** This bone's joint pivot in the same space as {@link #restCenter}. */
    public final Vector3f jointPivot;

    /**
     * Stores the given vectors and quaternion by reference, so callers must not mutate them
     * afterwards.
     */
    public Bone(ModelPart part,
                int parentIndex, float mass,
                Vector3f halfExtents, Vector3f restCenter,
                Quaternion restRotation, Vector3f jointPivot, Vector3f localBoxCenter, float renderScale) {
        this.part = part;
        this.parentIndex = parentIndex;
        this.mass = mass;
        this.halfExtents = halfExtents;
        this.restCenter = restCenter;
        this.restRotation = restRotation;
        this.jointPivot = jointPivot;
        this.localBoxCenter = localBoxCenter;
        this.renderScale = renderScale;
    }
}
