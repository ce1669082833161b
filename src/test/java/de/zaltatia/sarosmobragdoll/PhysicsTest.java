/*
 * Exercises the ragdoll physics directly against Bullet, without a game. BoneRagdollPhysics turns
 * a list of Bones into one rigid body each. The tests check its parent joints, collision ignores
 * between overlapping bones, velocity caps and mode-dependent damping. BasePhysicsWorld keeps
 * terrain boxes and player proxies in its PhysicsSpace in step with the maps it is handed. The
 * native library must be loaded and warmed up once before any body is created.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import de.zaltatia.sarosmobragdoll.client.skeleton.Bone;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.BasePhysicsWorld;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.BoneRagdollPhysics;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PhysicsTest {

    @BeforeAll
    static void loadNative() {
        NativeInstaller.load();
        // load() must come before warmUp(); if warmUp() fails, every later test is pointless, so
        // the suite stops here.
        assertTrue(NativeInstaller.warmUp());
    }

    /** A 1-block cube bone at x along the X axis. */
    private static Bone bone(int parent, float x) {
        // With half extents of 0.5, cubes whose x values are 1 apart just touch face to face, and
        // closer ones overlap.
        Vector3f c = new Vector3f(x, 2f, 0f);
        return new Bone(null, parent, 2f, new Vector3f(0.5f, 0.5f, 0.5f), c, new Quaternion(),
                new Vector3f(c), new Vector3f(), 1f);
    }

    private static BoneRagdollPhysics build(Bone... bones) {
        BoneRagdollPhysics p = new BoneRagdollPhysics();
        p.build(List.of(bones), 0, new Vector3f(), 0f);
        return p;
    }

    @Test
    void oneJointPerParentLinkAddedAndRemovedWithTheBodies() {
        BasePhysicsWorld world = new BasePhysicsWorld(null);
        PhysicsSpace space = world.getDynamicsWorld();
        // the last bone's parent index is out of range: no joint
        BoneRagdollPhysics p = build(bone(-1, 0f), bone(0, 1f), bone(1, 2f), bone(9, 3f));
        p.addToWorld(world);
        // All four bones get bodies, but only the links 1→0 and 2→1 are valid, so there are two
        // joints; the root (-1) gets none.
        assertEquals(4, space.countRigidBodies());
        assertEquals(2, space.countJoints());
        // Removing takes the bodies and joints out together and leaves the space empty.
        p.removeFromWorld();
        assertEquals(0, space.countRigidBodies());
        assertEquals(0, space.countJoints());
    }

    @Test
    void onlyBonesWhoseRestBoxesOverlapIgnoreEachOther() {
        // a overlaps b; c touches a and is apart from b
        BoneRagdollPhysics p = build(bone(-1, 0f), bone(-1, 0.8f), bone(-1, -1f));
        PhysicsRigidBody a = p.getBody(0), b = p.getBody(1), c = p.getBody(2);
        assertTrue(a.ignores(b));
        assertTrue(b.ignores(a));
        assertFalse(a.ignores(c));
        assertFalse(b.ignores(c));
        // a ignores b alone.
        assertEquals(1, a.countIgnored());
    }

    @Test
    void clampVelocitiesCapsFastBodiesAt30AndLeavesSlowOnes() {
        BoneRagdollPhysics p = build(bone(-1, 0f), bone(-1, 5f));
        // The length of (40, 0, 30) is 50, so the cap of 30 scales it by 0.6 to (24, 0, 18),
        // keeping the direction. The angular speed of 60 is cut to 30 the same way.
        p.getBody(0).setLinearVelocity(new Vector3f(40f, 0f, 30f));
        p.getBody(0).setAngularVelocity(new Vector3f(0f, 60f, 0f));
        // Speeds of 20 are under the cap and must come back unchanged.
        p.getBody(1).setLinearVelocity(new Vector3f(0f, 20f, 0f));
        p.getBody(1).setAngularVelocity(new Vector3f(20f, 0f, 0f));
        p.clampVelocities();
        assertVec(new Vector3f(24f, 0f, 18f), p.getBody(0).getLinearVelocity(null));
        assertVec(new Vector3f(0f, 30f, 0f), p.getBody(0).getAngularVelocity(null));
        assertVec(new Vector3f(0f, 20f, 0f), p.getBody(1).getLinearVelocity(null));
        assertVec(new Vector3f(20f, 0f, 0f), p.getBody(1).getAngularVelocity(null));
    }

    private static void assertVec(Vector3f expected, Vector3f actual) {
        // Compares by distance with a tolerance, because rescaling introduces float rounding.
        assertEquals(0f, expected.distance(actual), 1e-3f, actual.toString());
    }

    @Test
    void smoothModeDampsAndFloppyModeDoesNot() {
        PhysicsRigidBody smooth = build(bone(-1, 0f)).getBody(0);
        // Default "smooth" mode gives linear damping 0.03 and angular damping 0.25.
        assertEquals(0.03f, smooth.getLinearDamping(), 1e-6f);
        assertEquals(0.25f, smooth.getAngularDamping(), 1e-6f);
        // The mode is read when the body is built, so it is changed before build(). It is restored
        // in finally because the config is static and shared by later tests.
        ModConfig.PHYSICS_MODE.set("floppy");
        try {
            PhysicsRigidBody floppy = build(bone(-1, 0f)).getBody(0);
            assertEquals(0f, floppy.getLinearDamping());
            assertEquals(0f, floppy.getAngularDamping());
        } finally {
            ModConfig.PHYSICS_MODE.set("smooth");
        }
    }

    @Test
    void syncTerrainAddsNewKeysKeepsResidentOnesAndRemovesUnwanted() {
        BasePhysicsWorld world = new BasePhysicsWorld(null);
        PhysicsSpace space = world.getDynamicsWorld();
        float[] box = {0.5f, 63.5f, 0.5f, 0.5f, 0.5f, 0.5f};
        Long2ObjectOpenHashMap<float[][]> wanted = new Long2ObjectOpenHashMap<>();
        wanted.put(1L, new float[][] {box});
        wanted.put(2L, new float[][] {box, box});
        // Key 1 holds one box and key 2 holds two, so the space gets three bodies.
        world.syncTerrain(wanted);
        assertEquals(3, space.countRigidBodies());
        wanted.remove(1L);
        wanted.put(3L, new float[][] {box, box, box});
        // Key 1 is gone and key 3 brings three boxes: key 2's two plus key 3's three make five,
        // and key 1's body has been removed.
        world.syncTerrain(wanted);
        assertEquals(5, space.countRigidBodies());
        // An empty map removes every terrain body.
        world.syncTerrain(new Long2ObjectOpenHashMap<>());
        assertEquals(0, space.countRigidBodies());
    }

    @Test
    void syncPlayersKeepsOneMovingProxyPerWantedPlayer() {
        BasePhysicsWorld world = new BasePhysicsWorld(null);
        PhysicsSpace space = world.getDynamicsWorld();
        Int2ObjectOpenHashMap<Vector3f> wanted = new Int2ObjectOpenHashMap<>();
        wanted.put(7, new Vector3f(1f, 64f, 1f));
        // One wanted player id gives one proxy body.
        world.syncPlayers(wanted);
        assertEquals(1, space.countRigidBodies());
        wanted.put(7, new Vector3f(5f, 64f, 5f));
        wanted.put(8, new Vector3f(-3f, 70f, 2f));
        // Re-sending id 7 with a new position moves its proxy to (5, 64, 5) instead of adding a
        // second one; id 8 adds its own body.
        world.syncPlayers(wanted);
        Set<Vector3f> at = space.getRigidBodyList().stream()
                .map(b -> b.getPhysicsLocation(null)).collect(Collectors.toSet());
        assertEquals(Set.of(new Vector3f(5f, 64f, 5f), new Vector3f(-3f, 70f, 2f)), at);
        wanted.remove(7);
        world.syncPlayers(wanted);
        // Only id 8's proxy remains once id 7 is no longer wanted.
        assertEquals(1, space.countRigidBodies());
        world.syncPlayers(new Int2ObjectOpenHashMap<>());
        assertEquals(0, space.countRigidBodies());
    }
}
