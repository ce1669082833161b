package de.zaltatia.sarosmobragdoll.ragdoll.physics;

import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jme3utilities.math.MyQuaternion;
import jme3utilities.math.MyVector3f;

/**
 * A rigid body's pose for rendering: the latest physics state, and the current and previous tick's
 * transforms that frames interpolate between.
 */
public class SynchronizedRigidBodyTransform {

    /** A body's location and rotation at one moment. */
    public static final class Transform {
        private final Vector3f position = new Vector3f();
        private final Quaternion rotation = new Quaternion();

        /** Copies the body's location and rotation. */
        public void set(PhysicsRigidBody body) {
            body.getPhysicsLocation(position);
            body.getPhysicsRotation(rotation);
        }

        private void set(Transform other) {
            position.set(other.position);
            rotation.set(other.rotation);
        }

        public Vector3f getPosition() { return position; }
        public Quaternion getRotation() { return rotation; }
    }

    private final Transform physicTransform = new Transform();
    private final Transform transform = new Transform();
    private final Transform prevTransform = new Transform();

    public Transform getPhysicTransform() { return physicTransform; }
    public Transform getTransform() { return transform; }
    public Transform getPrevTransform() { return prevTransform; }

    /** Once a tick: the current transform becomes the previous one, the physics one the current. */
    public void updatePos() {
        prevTransform.set(transform);
        transform.set(physicTransform);
    }

    /** Linear between the previous (0) and the current (1) position. */
    public Vector3f getInterpolatedPosition(float partialTick, Vector3f out) {
        return MyVector3f.lerp(partialTick, prevTransform.position, transform.position, out);
    }

    /** Slerp between the previous (0) and the current (1) rotation. */
    public Quaternion getInterpolatedRotation(float partialTick, Quaternion out) {
        return MyQuaternion.slerp(partialTick, prevTransform.rotation, transform.rotation, out);
    }
}
