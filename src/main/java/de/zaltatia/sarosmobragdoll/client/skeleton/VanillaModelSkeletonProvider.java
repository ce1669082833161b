package de.zaltatia.sarosmobragdoll.client.skeleton;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import de.zaltatia.sarosmobragdoll.SarosRagdollMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Derives one {@link Bone} per rendered part straight from the baked vanilla model. Per part:
 *  - an invisible part prunes its whole subtree; a part without own cubes passes its parent bone through, so its
 *    descendants parent to the nearest ancestor that became a bone;
 *  - two kinds of child are skipped as bones: a duplicate OVERLAY (same pivot, ~same box as its parent) and a
 *    DECORATION (flat, or same pivot and inside the parent's box at less than half its volume);
 *  - the transform accumulates only {@code translate(part.xyz / 16) * rotZ*rotY*rotX}.
 *
 * Rest centers and pivots are flipped into ragdoll space (-x, 1.501 - y, z). Baby = a uniform 0.5 scale on the
 * transforms, with masses computed from the scaled boxes. Any throw during traversal is logged and yields
 * {@code null}.
 */
public class VanillaModelSkeletonProvider implements SkeletonProvider {

    /** Mass density: mass = 8·hx·hy·hz·DENSITY. */
    private static final float DENSITY = 90f;
    /**
     * Absolute mass floor. buildRigid also uses it as a minimum hitbox length.
     */
    private static final float MIN_MASS = 0.2f;
    /**
     * Relative floor: heaviest 20 → floor max(0.2, 20·0.08) = 1.6.
     */
    private static final float MIN_MASS_FRACTION = 0.08f;
    private static final float MAX_MASS = 40f;

    /** Floor on each half-extent (model units, before renderScale) so a razor-thin part can't produce a
     *  degenerate body. */
    private static final float MIN_HALF_EXTENT = 0.02f;

    /** Uniform baby body scale. */
    private static final float UNIFORM_BABY = 0.5f;

    /** Y offset used when flipping model-space Y into ragdoll space. */
    private static final float TARGET_HEIGHT = 1.501f;

    private static final Quaternionf Q_RZ180 = new Quaternionf(0f, 0f, 1f, 0f); // rotation about +Z by PI (180°)

    @Override
    public MobSkeleton build(EntityType<?> type, ClientLevel level) {
        return build(type, level, false);
    }

    /**
     * Null when reflection is unavailable, the entity or renderer can't be created, the renderer
     * isn't a LivingEntityRenderer, traversal throws, or no part becomes a bone.
     */
    public MobSkeleton build(EntityType<?> type, ClientLevel level, boolean baby) {
        if (!ModelPartAccess.available()) return null;

        Entity dummy = type.create(level, EntitySpawnReason.LOAD);
        if (dummy == null) return null;
        dummy.setId(1);

        EntityRenderer<?, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(dummy);
        if (renderer == null) return null;
        Identifier texture = textureOf(renderer, dummy);

        // Only living renderers expose an EntityModel to walk. Other entities need buildRigid.
        if (!(renderer instanceof LivingEntityRenderer<?, ?, ?> living)) return null;
        EntityModel<?> model = living.getModel();
        if (model == null) return null;
        ModelPart root = model.root();
        if (root == null) return null;

        List<BoneBuild> builds = new ArrayList<>();
        try {
            // Reset every part to its initial pose so stale animation state doesn't leak into the rest transforms.
            root.getAllParts().forEach(ModelPart::resetPose);
            float rs = baby ? UNIFORM_BABY : 1f;
            // Baby models are built with a uniform half scale.
            Matrix4f prefix = baby ? new Matrix4f().scale(UNIFORM_BABY) : new Matrix4f();

            // Depth-first from the model root; -1 = no bone ancestor yet.
            dfs(root, "root", null, prefix, rs, -1, builds);
        } catch (Throwable t) {
            SarosRagdollMod.LOG.debug("[ragdoll] model traversal failed for {} — rigid fallback", type, t);
            return null;
        }

        if (builds.isEmpty()) return null;
        List<Bone> bones = finish(builds);
        if (bones.isEmpty()) return null;

        // Root = the bone with the largest box volume.
        int rootIndex = 0;
        float best = -1f;
        for (int i = 0; i < bones.size(); i++) {
            Vector3f h = bones.get(i).halfExtents;
            float vol = h.x * h.y * h.z;
            if (vol > best) { best = vol; rootIndex = i; }
        }
        return new MobSkeleton(false, bones, rootIndex, texture, dummy, renderer);
    }

    /**
     * Single-body rigid fallback: one box sized from the entity's hitbox.
     */
    public static MobSkeleton buildRigid(EntityType<?> type, ClientLevel level, boolean baby) {
        Entity dummy = type.create(level, EntitySpawnReason.LOAD);
        if (dummy == null) return null;
        dummy.setId(1);
        EntityRenderer<?, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(dummy);
        if (renderer == null) return null;
        Identifier texture = textureOf(renderer, dummy);
        float rs = baby ? UNIFORM_BABY : 1f;
        // Each hitbox dimension is floored at 0.2.
        float w = Math.max(MIN_MASS, dummy.getBbWidth());
        float h = Math.max(MIN_MASS, dummy.getBbHeight());
        // Half extents come from the unscaled hitbox. The center and the mass are scaled by rs.
        Vector3f half = new Vector3f(w * 0.5f, h * 0.5f, w * 0.5f);
        Vector3f center = new Vector3f(0f, h * 0.5f * rs, 0f); // +Y up, half the height above the feet
        // Width 0.6, height 1.95: 8·0.3·0.975·0.3·90 ≈ 63.2, clamped to 40. A baby gets 1/8 of that, ≈ 7.9.
        float mass = clamp(8f * (half.x * rs) * (half.y * rs) * (half.z * rs) * DENSITY, MIN_MASS, MAX_MASS);
        Bone bone = new Bone(null, -1, mass, half, center,
                new Quaternion(), new Vector3f(center), new Vector3f(), rs);
        List<Bone> bones = new ArrayList<>();
        bones.add(bone);
        return new MobSkeleton(true, bones, 0, texture, dummy, renderer);
    }

    /** The living renderer's texture for the dummy, else the wide-Steve default. */
    private static Identifier textureOf(EntityRenderer<?, ?> renderer, Entity dummy) {
        try {
            // Any failure here, or a non-living state, falls back to the default texture.
            EntityRenderState state = ((EntityRenderer) renderer).createRenderState(dummy, 1f);
            if (renderer instanceof LivingEntityRenderer && state instanceof LivingEntityRenderState living) {
                return ((LivingEntityRenderer) renderer).getTextureLocation(living);
            }
        } catch (Throwable ignored) {
            // fall through to the default texture
        }
        return Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    /** A part accepted as a bone, awaiting box-size/mass computation. */
    private static final class BoneBuild {
        final ModelPart part;
        final int parentIndex;
        final Matrix4f t;          // part transform in model space, including baby scale
        final org.joml.Vector3f pivotModel; // pivot in model space (model-root coords)
        final float renderScale;
        BoneBuild(ModelPart part, int parentIndex, Matrix4f t, org.joml.Vector3f pivotModel, float renderScale) {
            this.part = part; this.parentIndex = parentIndex; this.t = t; this.pivotModel = pivotModel; this.renderScale = renderScale;
        }
    }

    /**
     * Depth-first walk. A visible part with cubes that passes the overlay and decoration checks becomes a
     * {@link BoneBuild} parented to {@code parentBoneIndex}, and becomes the parent bone of its descendants.
     * A part without cubes, or a skipped one, passes {@code parentBoneIndex} through to its children.
     */
    private void dfs(ModelPart part, String name, ModelPart parentPart, Matrix4f parent, float renderScale,
                     int parentBoneIndex, List<BoneBuild> out) {
        if (!part.visible) return; // an invisible part prunes the whole subtree

        // Pivot = part origin in model-root space.
        org.joml.Vector3f pivotModel = parent.transformPosition(part.x / 16f, part.y / 16f, part.z / 16f,
                new org.joml.Vector3f());

        Matrix4f t = new Matrix4f(parent)
                .translate(part.x / 16f, part.y / 16f, part.z / 16f)
                .rotateZYX(part.zRot, part.yRot, part.xRot);

        int myBoneIndex = parentBoneIndex;
        // A skipped part still contributes its transform t to its children. Only its bone index is
        // passed through.
        if (!ModelPartAccess.cubes(part).isEmpty() && !isDuplicateOverlay(part, parentPart) && !isDecoration(part, parentPart)) {
            out.add(new BoneBuild(part, parentBoneIndex, t, pivotModel, renderScale));
            // Builds are appended in DFS order, so every parentIndex refers to an earlier build.
            myBoneIndex = out.size() - 1; // this part is the parent bone for its descendants
        }
        // recurse with the (possibly own, possibly pass-through) parent bone
        for (Map.Entry<String, ModelPart> e : ModelPartAccess.children(part).entrySet()) {
            // parentPart is the immediate model parent even when that parent is not a bone.
            // Overlay and decoration checks compare against it.
            dfs(e.getValue(), e.getKey(), part, t, renderScale, myBoneIndex, out);
        }
    }

    /** Box sizes + masses from the union of each build's own cubes, then a Bone per build. */
    private List<Bone> finish(List<BoneBuild> builds) {
        int n = builds.size();
        Vector3f[] half = new Vector3f[n];
        Vector3f[] localCenter = new Vector3f[n];   // box center, part-local model units
        Vector3f[] restCenter = new Vector3f[n];    // ragdoll-space rest center
        Vector3f[] jointPivot = new Vector3f[n];    // ragdoll-space joint pivot
        Quaternion[] restRot = new Quaternion[n];
        float[] mass = new float[n];
        int[] parent = new int[n];

        int root = 0; float bestVol = -1f;
        for (int i = 0; i < n; i++) {
            BoneBuild b = builds.get(i);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            // Never empty here, because dfs only accepts parts with cubes. Otherwise the bounds
            // would stay at ±MAX_VALUE.
            for (ModelPart.Cube c : ModelPartAccess.cubes(b.part)) {
                minX = Math.min(minX, c.minX); minY = Math.min(minY, c.minY); minZ = Math.min(minZ, c.minZ);
                maxX = Math.max(maxX, c.maxX); maxY = Math.max(maxY, c.maxY); maxZ = Math.max(maxZ, c.maxZ);
            }
            // Pixels /32 = blocks /2. An 8px-wide cube gives half-extent 0.25. The floor of 0.02
            // equals 0.32px.
            half[i] = new Vector3f(Math.max(MIN_HALF_EXTENT, (maxX - minX) / 32f),
                                   Math.max(MIN_HALF_EXTENT, (maxY - minY) / 32f),
                                   Math.max(MIN_HALF_EXTENT, (maxZ - minZ) / 32f));
            // box center: pixel coordinates / 16
            localCenter[i] = new Vector3f((minX + maxX) / 32f, (minY + maxY) / 32f, (minZ + maxZ) / 32f);

            // flip into ragdoll space: -x, 1.501 - y, z
            org.joml.Vector3f bcm = b.t.transformPosition(localCenter[i].x, localCenter[i].y, localCenter[i].z, new org.joml.Vector3f());
            restCenter[i] = new Vector3f(-bcm.x, TARGET_HEIGHT - bcm.y, bcm.z);
            jointPivot[i] = new Vector3f(-b.pivotModel.x, TARGET_HEIGHT - b.pivotModel.y, b.pivotModel.z);

            // Normalized, so the baby scale in t does not distort the rotation.
            Quaternionf qm = b.t.getNormalizedRotation(new Quaternionf());
            // Negating x and y while keeping z is itself a 180° rotation about Z. Prepending the
            // same rotation keeps orientations consistent with the flipped positions.
            Quaternionf qw = new Quaternionf(Q_RZ180).mul(qm); // rotate 180° about Z to match the flip
            restRot[i] = new Quaternion(qw.x, qw.y, qw.z, qw.w);

            float s = b.renderScale;
            // Scaled volume in blocks³. An 8×12×4px body gives 0.09375, mass ≈ 8.44. A baby gets
            // 1/8 of that, ≈ 1.05.
            float vol = 8f * (half[i].x * s) * (half[i].y * s) * (half[i].z * s);
            mass[i] = vol * DENSITY;
            parent[i] = b.parentIndex;
            if (vol > bestVol) { bestVol = vol; root = i; }
        }

        float heaviest = 0f;
        for (float m : mass) heaviest = Math.max(heaviest, m);
        float floor = Math.max(MIN_MASS, heaviest * MIN_MASS_FRACTION);

        for (int i = 0; i < n; i++) {
            mass[i] = clamp(mass[i], floor, MAX_MASS);
        }
        // Only one anchor: any other bone without a parent is reparented to the max-volume root.
        for (int i = 0; i < n; i++) {
            // The chosen root may have had a parent from dfs. That link is cut, and every other
            // parentless bone hangs off root. The result stays acyclic, but a parent index can now
            // be greater than its child's.
            if (i != root && parent[i] < 0) parent[i] = root;
            if (i == root) parent[i] = -1;
        }

        List<Bone> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(new Bone(builds.get(i).part, parent[i], mass[i],
                    half[i], restCenter[i], restRot[i], jointPivot[i], localCenter[i], builds.get(i).renderScale));
        }
        return out;
    }

    /** A child duplicating its parent — same pivot and (within ~1px) the same bounds, e.g. a wide overlay. */
    private static boolean isDuplicateOverlay(ModelPart part, ModelPart parentPart) {
        // The model root has no parent part and is never an overlay.
        if (parentPart == null) return false;
        if (!samePivot(part, parentPart)) return false;
        return sameBox(part, parentPart);
    }

    /** Two pixel-space boxes whose min/max agree to within about a pixel. */
    private static boolean sameBox(ModelPart a, ModelPart b) {
        float[] ba = cubeBounds(a);
        float[] bb = cubeBounds(b);
        if (ba == null || bb == null) return false;
        // Compares all six min/max values in part-local pixels.
        final float slack = 1.01f; // ~1px tolerance
        for (int i = 0; i < 6; i++) if (Math.abs(ba[i] - bb[i]) > slack) return false;
        return true;
    }

    /**
     * A child that adds no body of its own: flat, or sharing the parent's pivot, contained in its
     * box and under half its volume. The model root is never one.
     */
    private static boolean isDecoration(ModelPart part, ModelPart parentPart) {
        if (parentPart == null) return false;
        if (isFlat(part)) return true; // a ≤1px plane has no volume of its own
        if (!samePivot(part, parentPart)) return false;
        float[] a = cubeBounds(part);
        float[] b = cubeBounds(parentPart);
        if (a == null || b == null) return false;
        final float poke = 1.0f; // ~1px tolerance so a flush/jittered inset still matches
        for (int i = 0; i < 3; i++) {
            // Bounds are part-local, so containment is only tested after the same-pivot check.
            if (a[i] < b[i] - poke) return false;
            if (a[i + 3] > b[i + 3] + poke) return false;
        }
        // Example: a 4×4×4 inset (64px³) inside an 8×8×8 parent (512px³) counts as decoration.
        return cubeVolume(part) < cubeVolume(parentPart) * 0.5f;
    }

    /** A part at most 1px thick on its thinnest axis. */
    private static boolean isFlat(ModelPart part) {
        float[] b = cubeBounds(part);
        if (b == null) return false;
        float dx = b[3] - b[0], dy = b[4] - b[1], dz = b[5] - b[2];
        return Math.min(dx, Math.min(dy, dz)) <= 1.0f;
    }

    private static boolean samePivot(ModelPart a, ModelPart b) {
        // Compares the raw x/y/z offsets in pixels within 0.01. Rotations are not compared.
        return Math.abs(a.x - b.x) < 0.01f && Math.abs(a.y - b.y) < 0.01f && Math.abs(a.z - b.z) < 0.01f;
    }

    /** min/max over ALL of a part's own cubes in pixel space, or {@code null} if it has none. */
    private static float[] cubeBounds(ModelPart part) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        boolean any = false;
        for (ModelPart.Cube c : ModelPartAccess.cubes(part)) {
            any = true;
            minX = Math.min(minX, c.minX); minY = Math.min(minY, c.minY); minZ = Math.min(minZ, c.minZ);
            maxX = Math.max(maxX, c.maxX); maxY = Math.max(maxY, c.maxY); maxZ = Math.max(maxZ, c.maxZ);
        }
        // Order: indices 0–2 are the minimums and 3–5 the maximums.
        return any ? new float[] {minX, minY, minZ, maxX, maxY, maxZ} : null;
    }

    private static float cubeVolume(ModelPart part) {
        float[] b = cubeBounds(part);
        if (b == null) return 0f;
        // Bounding-box volume in cubic pixels. Gaps between cubes count and overlaps are not
        // subtracted.
        return (b[3] - b[0]) * (b[4] - b[1]) * (b[5] - b[2]);
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
