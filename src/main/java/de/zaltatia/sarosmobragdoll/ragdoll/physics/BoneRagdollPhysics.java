package de.zaltatia.sarosmobragdoll.ragdoll.physics;

import com.jme3.bullet.RotationOrder;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.joints.New6Dof;
import com.jme3.bullet.joints.PhysicsJoint;
import com.jme3.bullet.joints.motors.MotorParam;
import com.jme3.bullet.joints.motors.RotationMotor;
import com.jme3.bullet.joints.motors.TranslationMotor;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Matrix3f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import de.zaltatia.sarosmobragdoll.ModConfig;
import de.zaltatia.sarosmobragdoll.SarosRagdollMod;
import de.zaltatia.sarosmobragdoll.client.skeleton.Bone;

import jme3utilities.math.MyQuaternion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ragdoll rig for one mob: one box body per bone, joined to its parent by a 6-DOF joint.
 *
 * <p>Motion is bounded by optional damping (stiff mode) plus velocity caps, and joints only allow
 * a limited swing per axis.</p>
 *
 * <p>Fitted in the model's rest space, then instance-rotated about world Y.</p>
 */
public class BoneRagdollPhysics {

    private final List<PhysicsRigidBody> bodies = new ArrayList<>();
    private final List<PhysicsJoint> joints = new ArrayList<>();

    private BasePhysicsWorld world;
    private boolean inWorld = false;

    /** Physics half-extents are floored to this so very thin bones still get a usable collision box. */
    private static final float MIN_PHYSICS_HALF_EXTENT = 0.03f;

    /** Symmetric angular swing limit per axis (rad). */
    private static final float JOINT_SWING = 0.7f;

    /**
     * Builds one box body per bone at its rest pose, rotated by the spawn yaw and moved to the spawn
     * position, then joins each bone to its parent and ignores collisions between bones whose rest
     * boxes overlap.
     *
     * @param bones     bones to simulate
     * @param rootIndex authored root of the hierarchy
     * @param spawnPos  spawn position
     * @param bodyYaw   entity yaw (deg) whose rotation the spawn basis is built from
     */
    public void build(List<Bone> bones, int rootIndex, Vector3f spawnPos, float bodyYaw) {
        float yawRad = (float) Math.toRadians(180.0 - bodyYaw);
        Quaternion yaw = new Quaternion().fromAngles(0f, yawRad, 0f);

        boolean stiff = !"floppy".equalsIgnoreCase(ModConfig.PHYSICS_MODE.get());

        for (Bone bone : bones) {
            Vector3f worldCenter = MyQuaternion.rotate(yaw, bone.restCenter, new Vector3f()).addLocal(spawnPos);
            Quaternion worldRot = yaw.mult(bone.restRotation, new Quaternion());

            // Collision box uses the floored half-extents.
            PhysicsRigidBody body = new PhysicsRigidBody(new BoxCollisionShape(physicsHalfExtents(bone)), bone.mass);
            body.setPhysicsLocation(worldCenter);
            body.setPhysicsRotation(worldRot);
            body.setCcdMotionThreshold(0.100f);
            body.setCcdSweptSphereRadius(0.100f);
            if (stiff) {
                // Stiff mode damps linear and angular motion; floppy mode keeps the defaults.
                body.setDamping(0.03f, 0.25f);
            }
            // Group 2 collides with terrain (1), other bones (2) and player proxies (4). Overlapping parts
            // are excluded explicitly by addToIgnoreList below.
            body.setCollisionGroup(2);
            body.setCollideWithGroups(7);
            bodies.add(body);
        }

        for (int i = 0; i < bones.size(); i++) {
            Bone bone = bones.get(i);
            if (bone.parentIndex < 0 || bone.parentIndex >= bodies.size()) continue;

            PhysicsRigidBody child = bodies.get(i);
            PhysicsRigidBody parent = bodies.get(bone.parentIndex);
            Bone parentBone = bones.get(bone.parentIndex);

            // Anchor at the bone's model pivot when it lies on or near the child's collision box;
            // otherwise fall back to the midpoint of the two rest centres.
            Vector3f anchor = jointAnchor(bone, parentBone);

            Vector3f inChild = MyQuaternion.rotate(bone.restRotation.inverse(), anchor.subtract(bone.restCenter, new Vector3f()), new Vector3f());
            Vector3f inParent = MyQuaternion.rotate(parentBone.restRotation.inverse(), anchor.subtract(parentBone.restCenter, new Vector3f()), new Vector3f());

            // Joint frames are the inverse rest rotations as rotation matrices, so the limits apply relative to the rest pose.
            Matrix3f frameParent = parentBone.restRotation.inverse().toRotationMatrix();
            Matrix3f frameChild = bone.restRotation.inverse().toRotationMatrix();
            New6Dof joint = new New6Dof(parent, child, inParent, inChild, frameParent, frameChild, RotationOrder.XYZ);

            TranslationMotor slide = joint.getTranslationMotor();
            slide.set(MotorParam.LowerLimit, new Vector3f(0f, 0f, 0f));
            slide.set(MotorParam.UpperLimit, new Vector3f(0f, 0f, 0f));

            for (int axis = 0; axis < 3; axis++) {
                RotationMotor m = joint.getRotationMotor(axis);
                m.set(MotorParam.LowerLimit, -JOINT_SWING);
                m.set(MotorParam.UpperLimit, JOINT_SWING);
            }

            // Translation is locked; rotation is free within the swing limits on each axis.
            joint.setCollisionBetweenLinkedBodies(false);
            joints.add(joint);

            if (DEBUG_JOINTS) {
                SarosRagdollMod.LOG.info("[ragdoll-joint] bone {} -> parent {} | mass {} / {} | half {} | anchor {} | pivotUsed={}",
                        i, bone.parentIndex, fmt(bone.mass), fmt(parentBone.mass),
                        physicsHalfExtents(bone), anchor,
                        anchor.equals(bone.jointPivot) ? "model" : "midpoint");
            }
        }

        // Part-over-part overlap at rest is ignored explicitly.
        ignoreOverlappingPairs(bones);
    }

    /** When true, {@link #build} logs each joint it creates. */
    public static boolean DEBUG_JOINTS = false;

    private static String fmt(float f) { return String.format(Locale.ROOT, "%.3f", f); }

    /** Linear velocity cap. */
    private static final float MAX_LINEAR = 30f;
    /** Angular velocity cap (rad/s) so limbs can't spin too fast. */
    private static final float MAX_ANGULAR = 30f;

    /** The model pivot when it lies on or near the child's collision box, otherwise the midpoint of both rest centres. */
    private static Vector3f jointAnchor(Bone child, Bone parent) {
        Vector3f h = physicsHalfExtents(child);
        Vector3f d = child.jointPivot.subtract(child.restCenter, new Vector3f());
        final float tol = MIN_PHYSICS_HALF_EXTENT;
        boolean onChild = Math.abs(d.x) <= h.x + tol && Math.abs(d.y) <= h.y + tol && Math.abs(d.z) <= h.z + tol;
        if (onChild) return new Vector3f(child.jointPivot);
        return child.restCenter.add(parent.restCenter, new Vector3f()).multLocal(0.5f);
    }

    /** Collision half-extents: the bone's half-extents times its render scale, floored to the minimum. */
    private static Vector3f physicsHalfExtents(Bone bone) {
        Vector3f h = bone.halfExtents.mult(bone.renderScale, new Vector3f());
        return new Vector3f(Math.max(h.x, MIN_PHYSICS_HALF_EXTENT),
                Math.max(h.y, MIN_PHYSICS_HALF_EXTENT), Math.max(h.z, MIN_PHYSICS_HALF_EXTENT));
    }

    /**
     * Ignores collision between part-pairs that overlap at rest, so parts that share volume in the
     * model can rest in contact instead of pushing each other apart.
     */
    private void ignoreOverlappingPairs(List<Bone> bones) {
        int n = bones.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (restBoxesOverlap(bones.get(i), bones.get(j))) {
                    bodies.get(i).addToIgnoreList(bodies.get(j));
                }
            }
        }
    }

    /** Whether two bones' axis-aligned rest boxes overlap beyond a small skin tolerance. */
    private static boolean restBoxesOverlap(Bone a, Bone b) {
        Vector3f ha = physicsHalfExtents(a);
        Vector3f hb = physicsHalfExtents(b);
        final float margin = 0.001f;
        return Math.abs(a.restCenter.x - b.restCenter.x) < (ha.x + hb.x) - margin
                && Math.abs(a.restCenter.y - b.restCenter.y) < (ha.y + hb.y) - margin
                && Math.abs(a.restCenter.z - b.restCenter.z) < (ha.z + hb.z) - margin;
    }

    /** Adds all bodies + joints to {@code w}, unless already added. */
    public void addToWorld(BasePhysicsWorld w) {
        if (inWorld || w == null) return;
        world = w;
        bodies.forEach(w::addCollisionObject);
        joints.forEach(w::addJoint);
        inWorld = true;
    }

    /** Removes all bodies + joints from the world they were added to. */
    public void removeFromWorld() {
        if (!inWorld || world == null) return;
        joints.forEach(world::removeJoint);
        bodies.forEach(world::removeCollisionObject);
        inWorld = false;
    }

    /** Sets the same linear velocity on every body. */
    public void setUniformVelocity(Vector3f velocity) {
        for (PhysicsRigidBody body : bodies) body.setLinearVelocity(velocity);
    }

    /** Caps each body's linear and angular speed at {@link #MAX_LINEAR} and {@link #MAX_ANGULAR}. */
    public void clampVelocities() {
        Vector3f v = new Vector3f();
        for (PhysicsRigidBody body : bodies) {
            body.getLinearVelocity(v);
            float l = v.length();
            if (l > MAX_LINEAR) {
                v.multLocal(MAX_LINEAR / l);
                body.setLinearVelocity(v);
            }
            body.getAngularVelocity(v);
            float a = v.length();
            if (a > MAX_ANGULAR) {
                v.multLocal(MAX_ANGULAR / a);
                body.setAngularVelocity(v);
            }
        }
    }

    /** Sets {@code obj} as the user object on every body. */
    public void setUserObject(Object obj) {
        for (PhysicsRigidBody body : bodies) body.setUserObject(obj);
    }

    /** Force-activates all bodies. */
    public void wake() {
        for (PhysicsRigidBody body : bodies) body.activate(true);
    }

    public boolean isInWorld() { return inWorld; }
    public int size() { return bodies.size(); }
    public PhysicsRigidBody getBody(int index) { return bodies.get(index); }
}
