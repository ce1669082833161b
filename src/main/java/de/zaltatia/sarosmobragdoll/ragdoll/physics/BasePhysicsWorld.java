package de.zaltatia.sarosmobragdoll.ragdoll.physics;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.joints.PhysicsJoint;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Vector3f;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.Level;

public class BasePhysicsWorld {

    // Collision shape shared by every kinematic player proxy.
    private static final BoxCollisionShape PLAYER_SHAPE = new BoxCollisionShape(0.35f, 0.95f, 0.35f);

    protected PhysicsSpace dynamicsWorld;
    protected final Level  mcWorld;

    /** Joints currently added to the space. */
    protected final Set<PhysicsJoint> joints = new HashSet<>();

    /** Live terrain bodies per terrain key, so syncTerrain can diff and remove keys no longer wanted. */
    private final Long2ObjectMap<List<PhysicsRigidBody>> terrainBodies = new Long2ObjectOpenHashMap<>();

    /** Box shapes cached by quantized half-extents. */
    private final Map<Long, BoxCollisionShape> shapeCache = new HashMap<>();

    // Persistent kinematic proxies for players, pruned as players leave.
    private final Int2ObjectMap<PhysicsRigidBody> playerBodies = new Int2ObjectOpenHashMap<>();

    public BasePhysicsWorld(Level world) {
        this.mcWorld = world;
        initPhysicsWorld();
    }

    /** Builds the Bullet physics space with a DBVT broadphase. Override to tweak the configuration. */
    protected void initPhysicsWorld() {
        Vector3f worldMin = new Vector3f(-30_000_000f, -2048f, -30_000_000f);
        Vector3f worldMax = new Vector3f( 30_000_000f, 2048f,  30_000_000f);

        dynamicsWorld = new PhysicsSpace(worldMin, worldMax, PhysicsSpace.BroadphaseType.DBVT);
        dynamicsWorld.setForceUpdateAllAabbs(false);
        dynamicsWorld.setGravity(new Vector3f(0, -9.81f, 0));
        dynamicsWorld.getSolverInfo().setNumIterations(16);
        dynamicsWorld.setMaxSubSteps(4);
        dynamicsWorld.setAccuracy(1f / 60f);
        dynamicsWorld.getSolverInfo().setSplitImpulseEnabled(true);
    }

    public void addCollisionObject(PhysicsCollisionObject obj)      { dynamicsWorld.addCollisionObject(obj); }
    public void removeCollisionObject(PhysicsCollisionObject obj)   { dynamicsWorld.removeCollisionObject(obj); }

    public void addJoint(PhysicsJoint j)    { dynamicsWorld.addJoint(j);    joints.add(j); }
    public void removeJoint(PhysicsJoint j) { dynamicsWorld.removeJoint(j); joints.remove(j); }

    public void stepSimulation(float dt) {
        if (dynamicsWorld != null) dynamicsWorld.update(dt);
    }

    // ------------------------------------------------------------------ terrain sync

    /** Diffs the wanted terrain boxes against live bodies: removes keys no longer wanted and adds new ones. */
    public void syncTerrain(Long2ObjectMap<float[][]> wanted) {
        for (LongIterator it = terrainBodies.keySet().iterator(); it.hasNext();) {
            long key = it.nextLong();
            if (!wanted.containsKey(key)) {
                for (PhysicsRigidBody body : terrainBodies.get(key)) dynamicsWorld.removeCollisionObject(body);
                it.remove();
            }
        }
        for (Long2ObjectMap.Entry<float[][]> e : wanted.long2ObjectEntrySet()) {
            long key = e.getLongKey();
            if (terrainBodies.containsKey(key)) continue; // already resident
            float[][] boxes = e.getValue();
            List<PhysicsRigidBody> list = new ArrayList<>(boxes.length);
            for (float[] b : boxes) {
                BoxCollisionShape shape = cachedShape(b[3], b[4], b[5]);
                PhysicsRigidBody body = new PhysicsRigidBody(shape, 0f);
                body.setPhysicsLocation(new Vector3f(b[0], b[1], b[2]));
                body.setFriction(0.9f);
                body.setCollisionGroup(1);
                body.setCollideWithGroups(2);
                dynamicsWorld.addCollisionObject(body);
                list.add(body);
            }
            terrainBodies.put(key, list);
        }
    }

    /** Shape with half-extents quantized to 1/32 block so it can be shared through the cache. */
    private BoxCollisionShape cachedShape(float hx, float hy, float hz) {
        long kx = Math.max(1, Math.round(hx * 32)), ky = Math.max(1, Math.round(hy * 32)), kz = Math.max(1, Math.round(hz * 32));
        long key = (kx << 22) | (ky << 11) | kz;
        return shapeCache.computeIfAbsent(key, k -> new BoxCollisionShape(kx / 32f, ky / 32f, kz / 32f));
    }

    // ------------------------------------------------------------------ dynamic player bodies

    /**
     * Creates/updates a kinematic proxy for every wanted player id, removes ids not in the set
     * so disconnected players fall away.
     */
    public void syncPlayers(Int2ObjectMap<Vector3f> wanted) {
        // Prune bodies for ids not in this tick's set
        for (IntIterator it = playerBodies.keySet().iterator(); it.hasNext();) {
            int id = it.nextInt();
            if (!wanted.containsKey(id)) {
                PhysicsRigidBody body = playerBodies.get(id);
                if (body != null) dynamicsWorld.removeCollisionObject(body);
                it.remove();
            }
        }
        // Create or move the proxy for each present id
        for (Int2ObjectMap.Entry<Vector3f> e : wanted.int2ObjectEntrySet()) {
            int id = e.getIntKey();
            PhysicsRigidBody body = playerBodies.get(id);
            if (body == null) {
                body = new PhysicsRigidBody(PLAYER_SHAPE, 1f);
                body.setKinematic(true);
                body.setCollisionGroup(4);
                body.setCollideWithGroups(2); // ragdoll bones only
                dynamicsWorld.addCollisionObject(body);
                playerBodies.put(id, body);
            }
            body.setPhysicsLocation(e.getValue());
        }
    }

    public PhysicsSpace getDynamicsWorld() { return dynamicsWorld; }
    public Level        getWorld()         { return mcWorld; }
}
