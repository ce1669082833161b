/*
 * Keeps every client-side mob corpse ragdoll. spawn looks up or builds a skeleton, cached per
 * entity type and baby flag, and adds a BoneRagdollPhysics built from it to one shared physics
 * world. Each clientTick counts down the hide timers, handles grab input, passes the block
 * colliders near each corpse to the world, steps it and drops expired ragdolls. renderSubmit draws
 * the survivors relative to the camera. The world is tied to one dimension: a missing level or a
 * dimension change calls reset, and a throwable while creating the world or stepping it sets
 * disabled, which turns spawn, tick and rendering into no-ops.
 */
package de.zaltatia.sarosmobragdoll.client;

import com.jme3.math.Vector3f;
import com.mojang.blaze3d.vertex.PoseStack;

import de.zaltatia.sarosmobragdoll.SarosRagdollMod;
import de.zaltatia.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.zaltatia.sarosmobragdoll.client.skeleton.VanillaModelSkeletonProvider;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.BasePhysicsWorld;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.BoneRagdollPhysics;
import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-side container for every active mob corpse ragdoll.
 *
 * <p>Owns the client {@link BasePhysicsWorld}: each tick it collects the block
 * colliders around all corpses and steps the simulation.
 *
 * <p><b>Death hiding</b>: after a ragdoll is spawned for an entity, the manager keeps
 * that entity {@code setInvisible(true)} for a short TTL, re-imposing it every tick
 * while the entity still exists.
 */
public final class ClientRagdollManager {

    /**
     * Single shared instance; the constructor is private, so all callers go through get().
     */
    private static final ClientRagdollManager INSTANCE = new ClientRagdollManager();
    public static ClientRagdollManager get() { return INSTANCE; }

    /** Block-collider radius around each corpse. */
    private static final int TERRAIN_RADIUS = 3;
    /** Client ticks to keep the dead entity hidden after its ragdoll spawned. */
    private static final int DEATH_HIDE_TICKS = 40;

    /**
     * One provider serves all entity types; its results are cached per type in the skeleton maps
     * below.
     */
    private static final VanillaModelSkeletonProvider PROVIDER = new VanillaModelSkeletonProvider();

    // ---- grab / carry tool ------------------------------------------------
    /** Reach of the grab ray. */
    private static final double GRAB_REACH = 5.0;
    /** Perpendicular slack so a ray "hits" a bone that it barely passes. */
    private static final double GRAB_RADIUS = 0.9;
    /** Throw velocity multiplier. */
    private static final float THROW_FORCE = 14.0f;
    /**
     * Added to the vertical throw velocity, so a throw aimed level still rises: looking along +X
     * gives (14, 3, 0).
     */
    private static final float THROW_LIFT = 3.0f;

    /**
     * Ticked, rendered and searched in insertion order; expired entries are removed through an
     * iterator during clientTick.
     */
    private final List<ClientMobRagdoll> ragdolls = new ArrayList<>();
    /** Baby corpses use a different skeleton, so baby and adult skeletons are
     *  cached separately per entity type. */
    private final Map<EntityType<?>, MobSkeleton> skeletonCache = new HashMap<>();
    private final Map<EntityType<?>, MobSkeleton> babySkeletonCache = new HashMap<>();
    /** entityId → client ticks remaining to keep the death body hidden. */
    private final Map<Integer, Integer> hiddenDeaths = new HashMap<>();
    /**
     * Valid only for worldDim; ensureWorld rebuilds it when the level's dimension differs.
     */
    private @Nullable BasePhysicsWorld world;
    private @Nullable ResourceKey<Level> worldDim;
    /**
     * Once set it stays set, because reset does not clear it.
     */
    private boolean disabled = false;

    /** Currently grabbed ragdoll + body index; {@code null} while nothing is held. */
    private @Nullable ClientMobRagdoll grabbed;
    /**
     * Index into the grabbed ragdoll's bodies, or -1 when nothing is held.
     */
    private int grabbedBody = -1;
    /**
     * Fixed when the grab starts, so the held bone stays this far along the view ray while the
     * player looks around.
     */
    private double grabDistance;
    /**
     * Previous key state, so press and release are each seen once, on the tick the state changes.
     */
    private boolean grabKeyWasDown = false;

    private ClientRagdollManager() {}

    // ---- spawning ---------------------------------------------------------

    public void spawn(EntityType<?> type, int entityId, double x, double y, double z,
                      float bodyYaw, float vx, float vy, float vz, boolean baby, int lifeTicks) {
        // Spawn requests arriving while physics is unavailable or disabled are dropped without
        // logging.
        if (disabled || !NativeInstaller.isPhysicsReady()) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // The skeleton is resolved before the world, so a type without a skeleton never creates a
        // physics world.
        MobSkeleton skeleton = resolveSkeleton(type, level, baby);
        if (skeleton == null) return;

        BasePhysicsWorld pw = ensureWorld(level);
        if (pw == null) return;
        // A failure here is logged and only this corpse is skipped; unlike a tick failure, it does
        // not disable the manager.
        try {
            BoneRagdollPhysics physics = new BoneRagdollPhysics();
            physics.build(skeleton.bones, skeleton.rootIndex,
                    new Vector3f((float) x, (float) y, (float) z), bodyYaw);
            physics.addToWorld(pw);
            physics.setUniformVelocity(new Vector3f(vx, vy, vz));

            ragdolls.add(new ClientMobRagdoll(skeleton, physics, lifeTicks));
            // A negative id means there is no entity to hide.
            if (entityId >= 0) {
                hiddenDeaths.put(entityId, DEATH_HIDE_TICKS);
            }
        } catch (Throwable t) {
            SarosRagdollMod.LOG.warn("[ragdoll] failed to build client ragdoll for {}", type, t);
        }
    }

    /** True while the dead entity should be kept invisible. */
    public boolean isDeathHidden(int entityId) {
        return hiddenDeaths.containsKey(entityId);
    }

    private @Nullable MobSkeleton resolveSkeleton(EntityType<?> type, ClientLevel level, boolean baby) {
        // Baby and adult skeletons for one type are kept apart, so a cached adult skeleton is
        // never used for a baby corpse.
        Map<EntityType<?>, MobSkeleton> cache = baby ? babySkeletonCache : skeletonCache;
        MobSkeleton cached = cache.get(type);
        if (cached != null) return cached;
        MobSkeleton sk = null;
        try {
            sk = PROVIDER.build(type, level, baby);
            // When the provider returns null, a rigid skeleton is tried for that type instead.
            if (sk == null) sk = VanillaModelSkeletonProvider.buildRigid(type, level, baby);
        } catch (Throwable t) {
            SarosRagdollMod.LOG.debug("[ragdoll] skeleton build failed for {}", type, t);
        }
        // Only successful builds are cached, so a type that failed is retried on its next spawn.
        if (sk != null) cache.put(type, sk);
        return sk;
    }

    // ---- per-tick simulation ---------------------------------------------

    public void clientTick() {
        if (disabled) return;
        ClientLevel level = Minecraft.getInstance().level;
        // No level means the world was left, so all ragdolls, caches and the physics world are
        // dropped.
        if (level == null) {
            reset();
            return;
        }
        // Dimension changed: drop everything bound to the old physics world.
        if (worldDim != null && !worldDim.equals(level.dimension())) {
            reset();
        }

        // Count down the hide timers and keep still-present dead entities invisible.
        if (!hiddenDeaths.isEmpty()) {
            // Each entry is decremented before the test: starting at 40, an entry is removed on
            // its 40th tick, or earlier once the entity is no longer in the level.
            hiddenDeaths.entrySet().removeIf(e -> {
                int t = e.getValue() - 1;
                e.setValue(t);
                return t <= 0 || level.getEntity(e.getKey()) == null;
            });
            // Invisibility is set again every tick, so the dead body stays hidden even if
            // something else makes it visible.
            for (Integer id : hiddenDeaths.keySet()) {
                Entity ent = level.getEntity(id);
                if (ent != null) ent.setInvisible(true);
            }
        }

        // With no corpses the world is neither created nor stepped, but the hide timers above
        // still count down.
        if (ragdolls.isEmpty()) {
            grabbed = null;
            grabbedBody = -1;
            return;
        }
        BasePhysicsWorld pw = ensureWorld(level);
        if (pw == null) return;

        try {
            // Grab input runs before the step, so this tick's grab target and throw velocity take
            // effect in the same step.
            handleGrab();

            // A single map is shared by all corpses; collectTerrain skips keys that are already
            // present, so a block near several corpses is converted only once.
            Long2ObjectMap<float[][]> terrain = new Long2ObjectOpenHashMap<>();
            for (ClientMobRagdoll rag : ragdolls) {
                collectTerrain(level, rag.blockPos(), terrain);
            }
            pw.syncTerrain(terrain);
            // 0.05 s matches one 20-per-second client tick.
            pw.stepSimulation(0.05f); // one client tick

            Iterator<ClientMobRagdoll> it = ragdolls.iterator();
            while (it.hasNext()) {
                ClientMobRagdoll rag = it.next();
                rag.tick();
                if (rag.isExpired()) {
                    // The grab is cleared before removal, so updateGrab is never called on a
                    // removed ragdoll.
                    if (rag == grabbed) {
                        grabbed = null;
                        grabbedBody = -1;
                    }
                    rag.remove();
                    it.remove();
                }
            }
        } catch (Throwable t) {
            // A throwable from grab handling, terrain collection, stepping or ragdoll ticks
            // disables the feature and frees all physics state.
            SarosRagdollMod.LOG.error("[ragdoll] client physics step failed — disabling mob ragdolls", t);
            disabled = true;
            reset();
        }
    }

    /** Grab/throw input: pressing the grab key grabs the nearest bone along the view
     *  ray, holding drags it along the view direction, releasing throws it. */
    private void handleGrab() {
        Minecraft mc = Minecraft.getInstance();
        boolean down = mc.player != null && RagdollKeybinds.GRAB.isDown();
        // A press starts a grab attempt and a release throws; holding the key does neither.
        if (down && !grabKeyWasDown) {
            tryGrab(mc);
        } else if (!down && grabKeyWasDown) {
            releaseGrab(mc);
        }
        grabKeyWasDown = down;
        // Runs on the grab tick too, so the bone is moved to the hold point at once.
        if (grabbed != null) {
            updateGrab(mc);
        }
    }

    private void tryGrab(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition(1.0f);
        Vec3 look = mc.player.getViewVector(1.0f).normalize();
        ClientMobRagdoll bestRag = null;
        int bestBody = -1;
        double bestAlong = Double.MAX_VALUE;
        Vector3f p = new Vector3f();
        for (ClientMobRagdoll rag : ragdolls) {
            if (rag.isExpired()) continue;
            for (int i = 0; i < rag.bodyCount(); i++) {
                rag.body(i).getPhysicsLocation(p);
                double dx = p.x - eye.x, dy = p.y - eye.y, dz = p.z - eye.z;
                // Projection of the eye-to-body vector onto the view ray: the body's distance
                // ahead along the look direction.
                double along = dx * look.x + dy * look.y + dz * look.z;
                // Bodies behind or almost at the eye (under 0.2) and those beyond the 5-block
                // reach are ignored.
                if (along < 0.2 || along > GRAB_REACH) continue;
                double ex = dx - look.x * along, ey = dy - look.y * along, ez = dz - look.z * along;
                // Distance from the body to the ray. A body 3 ahead and 0.5 to the side gives
                // along 3 and perp 0.5, within the 0.9 slack.
                double perp = Math.sqrt(ex * ex + ey * ey + ez * ez);
                // Among the bodies near the ray, the one nearest the eye along it wins, even if
                // another passes closer to the ray.
                if (!(perp > GRAB_RADIUS) && along < bestAlong) {
                    bestAlong = along;
                    bestRag = rag;
                    bestBody = i;
                }
            }
        }
        if (bestRag != null) {
            grabbed = bestRag;
            grabbedBody = bestBody;
            // A bone grabbed at 0.8 is held 1.5 ahead, keeping the carried body off the camera.
            grabDistance = Math.max(1.5, bestAlong);
            grabbed.beginGrab(grabbedBody);
        }
    }

    private void updateGrab(Minecraft mc) {
        // Ragdoll expired or the manager was cleared by a world reset — drop the grab.
        if (mc.player == null || grabbed.isExpired() || !ragdolls.contains(grabbed)) {
            grabbed = null;
            grabbedBody = -1;
            return;
        }
        Vec3 eye = mc.player.getEyePosition(1.0f);
        Vec3 look = mc.player.getViewVector(1.0f).normalize();
        // Target point on the current view ray at the distance fixed at grab time.
        grabbed.moveGrab(grabbedBody, new Vector3f(
                (float) (eye.x + look.x * grabDistance),
                (float) (eye.y + look.y * grabDistance),
                (float) (eye.z + look.z * grabDistance)));
    }

    private void releaseGrab(Minecraft mc) {
        if (grabbed == null) return;
        // A ragdoll that expired or was cleared is not thrown; the grab is simply dropped.
        if (!grabbed.isExpired() && ragdolls.contains(grabbed)) {
            // Without a player the throw goes straight up: (0, 17, 0).
            Vec3 look = mc.player != null ? mc.player.getViewVector(1.0f).normalize() : new Vec3(0, 1, 0);
            grabbed.endGrab(grabbedBody, new Vector3f(
                    (float) look.x * THROW_FORCE,
                    (float) look.y * THROW_FORCE + THROW_LIFT,
                    (float) look.z * THROW_FORCE));
        }
        grabbed = null;
        grabbedBody = -1;
    }

    // ---- rendering --------------------------------------------------------

    /** Submit all corpses through the collector, passing the camera position so
     *  they can be drawn camera-relative. */
    public void renderSubmit(SubmitNodeCollector collector,
                             PoseStack pose, float partialTick) {
        if (disabled || ragdolls.isEmpty()) return;
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        // Every corpse gets the same camera position and is drawn relative to it.
        Vec3 c = cam.position();
        for (ClientMobRagdoll rag : ragdolls) {
            rag.submit(collector, pose, c.x, c.y, c.z, partialTick);
        }
    }

    /** Mixin entry: submits all corpses with a fresh pose stack and the current
     *  partial tick. */
    public void renderSubmitMixin(SubmitNodeCollector collector) {
        if (disabled || ragdolls.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // A fresh pose stack starts from identity, so the corpses are not placed by any transform
        // the caller left on the stack.
        PoseStack pose = new PoseStack();
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        renderSubmit(collector, pose, partial);
    }

    // ---- lifecycle --------------------------------------------------------

    public void clearAll() {
        // Only ragdolls are freed; skeleton caches, hide timers and the world survive, and a held
        // grab is dropped later by updateGrab's contains check.
        for (ClientMobRagdoll rag : ragdolls) rag.remove();
        ragdolls.clear();
    }

    /**
     * The disabled flag is kept, so a disabled manager stays off across worlds.
     */
    public void reset() {
        clearAll();
        skeletonCache.clear();
        babySkeletonCache.clear();
        hiddenDeaths.clear();
        world = null;
        worldDim = null;
    }

    private @Nullable BasePhysicsWorld ensureWorld(ClientLevel level) {
        if (disabled) return null;
        // Reuses the world only while the level's dimension matches the one it was built for.
        if (world != null && level.dimension().equals(worldDim)) return world;
        try {
            world = new BasePhysicsWorld(level);
            worldDim = level.dimension();
            return world;
        } catch (Throwable t) {
            SarosRagdollMod.LOG.error("[ragdoll] failed to create client physics world — disabling", t);
            disabled = true;
            return null;
        }
    }

    /** Flattens the collision shapes of blocks around {@code center} into
     *  center/half-extent boxes, keyed by block position. */
    private static void collectTerrain(Level level, BlockPos center, Long2ObjectMap<float[][]> out) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans a 7×7×7 cube (343 positions) centred on the corpse's block.
        for (int dx = -TERRAIN_RADIUS; dx <= TERRAIN_RADIUS; dx++) {
            for (int dy = -TERRAIN_RADIUS; dy <= TERRAIN_RADIUS; dy++) {
                for (int dz = -TERRAIN_RADIUS; dz <= TERRAIN_RADIUS; dz++) {
                    pos.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    long key = pos.asLong();
                    // Only blocks that produced boxes are stored, so air and shapeless positions
                    // are re-checked for each corpse whose cube covers them.
                    if (out.containsKey(key)) continue;
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    List<AABB> aabbs = shape.toAabbs();
                    if (aabbs.isEmpty()) continue;
                    int bx = pos.getX(), by = pos.getY(), bz = pos.getZ();
                    float[][] boxes = new float[aabbs.size()][6];
                    for (int i = 0; i < aabbs.size(); i++) {
                        AABB b = aabbs.get(i);
                        // Boxes are stored in world space as centre and half extents. A bottom
                        // slab (0..1, 0..0.5, 0..1) at block (10, 64, 5) gives centre (10.5,
                        // 64.25, 5.5) and half extents (0.5, 0.25, 0.5).
                        boxes[i][0] = (float) (bx + (b.minX + b.maxX) / 2.0);
                        boxes[i][1] = (float) (by + (b.minY + b.maxY) / 2.0);
                        boxes[i][2] = (float) (bz + (b.minZ + b.maxZ) / 2.0);
                        // Each half extent is at least 0.02, so flat shapes still give a box with
                        // some thickness.
                        boxes[i][3] = (float) Math.max((b.maxX - b.minX) / 2.0, 0.02);
                        boxes[i][4] = (float) Math.max((b.maxY - b.minY) / 2.0, 0.02);
                        boxes[i][5] = (float) Math.max((b.maxZ - b.minZ) / 2.0, 0.02);
                    }
                    out.put(key, boxes);
                }
            }
        }
    }
}
