package de.zaltatia.sarosmobragdoll.client;

import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.mojang.blaze3d.vertex.PoseStack;

import de.zaltatia.sarosmobragdoll.ModConfig;
import de.zaltatia.sarosmobragdoll.client.skeleton.Bone;
import de.zaltatia.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.zaltatia.sarosmobragdoll.client.skeleton.ModelPartAccess;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.BoneRagdollPhysics;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.SynchronizedRigidBodyTransform;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;

import org.joml.Quaternionf;

/**
 * Per-ragdoll client state: the physics bodies, their synchronized transforms and the
 * lazily created visual parts used for submission.
 */
public class ClientMobRagdoll {

    private final MobSkeleton skeleton;
    private final BoneRagdollPhysics physics;
    private final SynchronizedRigidBodyTransform[] transforms;
    private final ModelPart[] standalone; // lazily created visual parts, index-aligned with bones
    private int lifeTicks;
    private boolean removed;

    // Reused scratch to avoid per-frame allocation.
    private final Vector3f tmpPos = new Vector3f();
    private final Quaternion tmpRot = new Quaternion();

    public ClientMobRagdoll(MobSkeleton skeleton, BoneRagdollPhysics physics, int lifeTicks) {
        this.skeleton = skeleton;
        this.physics = physics;
        this.lifeTicks = lifeTicks;
        // Bone i maps to body i. submit indexes transforms by bone index, so the skeleton must not
        // have more bones than the physics has bodies.
        this.transforms = new SynchronizedRigidBodyTransform[physics.size()];
        this.standalone = new ModelPart[physics.size()];
        for (int i = 0; i < transforms.length; i++) transforms[i] = new SynchronizedRigidBodyTransform();
        seed();
    }

    private void seed() {
        for (int i = 0; i < transforms.length; i++) {
            PhysicsRigidBody body = physics.getBody(i);
            // Start physics, current and previous transforms at the body's state so the
            // first interpolated frames do not jump.
            transforms[i].getPhysicTransform().set(body);
            transforms[i].getTransform().set(body);
            transforms[i].getPrevTransform().set(body);
        }
    }

    /** Standalone copy of the bone's cubes, safe to render outside its model hierarchy. */
    private ModelPart standalone(int i, ModelPart src) {
        if (standalone[i] == null) standalone[i] = new ModelPart(ModelPartAccess.cubes(src), Map.of());
        return standalone[i];
    }

    public void tick() {
        if (removed) return;
        if (physics.isInWorld()) {
            // Cap body velocities before the next solver step.
            physics.clampVelocities();
            for (int i = 0; i < transforms.length; i++) {
                // Copy the body's physics state and advance the interpolation pair.
                transforms[i].getPhysicTransform().set(physics.getBody(i));
                transforms[i].updatePos();
            }
        }
        // The lifetime counts down even while the bodies are out of the world, and stops once
        // removed.
        lifeTicks--;
    }

    public boolean isExpired() {
        return removed || lifeTicks <= 0;
    }

    /** Block position of the root bone (clamped to the last body). */
    public BlockPos blockPos() {
        // Clamped so a root index past the body count still resolves to the last body.
        int idx = Math.min(skeleton.rootIndex, transforms.length - 1);
        Vector3f p = transforms[idx].getTransform().getPosition();
        return BlockPos.containing(p.x, p.y, p.z);
    }

    public int bodyCount() {
        return physics.size();
    }

    public PhysicsRigidBody body(int bone) {
        return physics.getBody(bone);
    }

    /** Freeze a bone under player control. */
    public void beginGrab(int bone) {
        physics.getBody(bone).setKinematic(true);
    }

    /** Move a grabbed bone to the given position. */
    public void moveGrab(int bone, Vector3f position) {
        physics.getBody(bone).setPhysicsLocation(position);
        physics.wake();
    }

    /** Return a released bone to dynamic simulation and apply the supplied throw velocity. */
    public void endGrab(int bone, Vector3f throwVelocity) {
        PhysicsRigidBody body = physics.getBody(bone);
        body.setKinematic(false);
        // The throw velocity goes to every body of the ragdoll, not just the released bone.
        physics.setUniformVelocity(throwVelocity);
        physics.wake();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        physics.removeFromWorld();
    }

    /** Alpha ramp over the configured final window; exactly 1.0 while fading is off. */
    private float alpha(float partialTick) {
        if (!ModConfig.FADE_OUT.get()) return 1.0f;
        float fadeTicks = ModConfig.FADE_DURATION.get() * 20.0f;
        // Example with a 1 s fade (20 ticks): lifeTicks 10 at partialTick 0.5 leaves 9.5, so alpha
        // is 0.475. With a 0 s fade, alpha stays 1 until remaining drops below zero, then clamps
        // to 0.
        float remaining = lifeTicks - partialTick; // ticks until expiry, at this frame
        if (remaining >= fadeTicks) return 1.0f;
        return Math.max(0.0f, Math.min(1.0f, remaining / fadeTicks));
    }

    /**
     * Submits each bone's model part at its interpolated physics transform.
     * Nothing is submitted for removed ragdolls or rigid skeletons.
     */
    public void submit(SubmitNodeCollector collector, PoseStack pose, double camX, double camY, double camZ, float partialTick) {
        if (removed || skeleton.rigid) return;

        float alpha = alpha(partialTick);
        if (alpha <= 0.01f) return; // fully faded: skip the submit work entirely

        // While fading, the translucent pass gives the ramp a smooth alpha; fully opaque keeps
        // the cutout pass.
        boolean fade = alpha < 1.0f;
        RenderType type = fade ? RenderTypes.entityTranslucent(skeleton.texture)
                : RenderTypes.entityCutout(skeleton.texture);
        // Alpha goes in the top byte over white RGB, e.g. 0.5 gives 127, so the tint is
        // 0x7FFFFFFF.
        int tint = fade ? ((int) (alpha * 255.0f) << 24) | 0xFFFFFF : 0xFFFFFFFF;

        for (int i = 0; i < skeleton.bones.size(); i++) {
            Bone bone = skeleton.bones.get(i);
            if (bone.part == null) continue;
            SynchronizedRigidBodyTransform s = transforms[i];
            s.getInterpolatedPosition(partialTick, tmpPos);
            s.getInterpolatedRotation(partialTick, tmpRot);

            pose.pushPose();
            pose.translate(tmpPos.x - camX, tmpPos.y - camY, tmpPos.z - camZ);
            pose.rotate(new Quaternionf(tmpRot.getX(), tmpRot.getY(), tmpRot.getZ(), tmpRot.getW()));
            // Order matters: the box-center offset is applied in the rotated and scaled bone
            // frame, so it scales with renderScale.
            if (bone.renderScale != 1.0f) pose.scale(bone.renderScale, bone.renderScale, bone.renderScale);
            // Shift so the part's box center sits on the body's origin.
            pose.translate(-bone.localBoxCenter.x, -bone.localBoxCenter.y, -bone.localBoxCenter.z);
            // 0xF000F0 is full block and sky light. Each standalone part is built once per bone
            // index and reused on every frame.
            collector.submitModelPart(standalone(i, bone.part), pose, type, 0xF000F0, OverlayTexture.NO_OVERLAY, null, tint, 0);
            pose.popPose();
        }
    }
}
