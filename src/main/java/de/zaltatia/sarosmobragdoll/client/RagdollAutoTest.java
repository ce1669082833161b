/*
 * Runs a one-time visual sweep of ragdolls on the client. It is driven once per tick by clientTick
 * and starts only if a marker file exists in the game directory when the first tick runs. After a
 * world is joined, it collects every living entity type that the client can create, adding baby
 * variants, and writes their model part trees and built skeletons to a text file. For each subject
 * it spawns a ragdoll and a standing reference copy in front of the player, takes timed
 * screenshots, then writes a summary and quits. Progress between ticks is carried by a small state
 * machine kept in static fields.
 */
package de.zaltatia.sarosmobragdoll.client;

import de.zaltatia.sarosmobragdoll.SarosRagdollMod;
import de.zaltatia.sarosmobragdoll.client.skeleton.Bone;
import de.zaltatia.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.zaltatia.sarosmobragdoll.client.skeleton.ModelPartAccess;
import de.zaltatia.sarosmobragdoll.client.skeleton.SkeletonLayer;
import de.zaltatia.sarosmobragdoll.client.skeleton.VanillaModelSkeletonProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class RagdollAutoTest {

    /**
     * Both names resolve against the game directory. ARM_FILE only has to exist, since its
     * contents are never read, and DONE_FILE is overwritten with the summary.
     */
    private static final String ARM_FILE = "ragdoll-autotest.txt";
    private static final String DONE_FILE = "ragdoll-autotest-done.txt";

    // ticks after spawning at which a screenshot is taken
    private static final int[] SHOT_TICKS = { 2, 10, 20, 35, 55 };
    /**
     * Ticks spent in WARMUP after begin() before the first spawn, which at 20 ticks per second is
     * five seconds.
     */
    private static final int WARMUP_TICKS = 100;
    /**
     * Ticks between clearing one subject and spawning the next.
     */
    private static final int COOLDOWN_TICKS = 3;
    // base spawn distance, scaled up by the mob's size
    private static final double DISTANCE = 3.2;
    // spawn height above the player's feet
    private static final double DROP = 0.6;

    /**
     * IDLE goes to WARMUP in begin, WARMUP goes to SPAWN when its timer runs out, and spawnCurrent
     * moves to FILMING. Once every shot is taken the state is COOLDOWN, which leads to SPAWN for
     * the next subject or to FINISHED after the last one.
     */
    private enum State { IDLE, WARMUP, SPAWN, FILMING, COOLDOWN, FINISHED }

    /**
     * The baby flag selects the baby variant of the same type, and name is used in screenshot file
     * names and reports, with "_baby" appended for the variant.
     */
    private record Subject(EntityType<?> type, boolean baby, String name) {}

    /**
     * These statics live as long as the client does, and FINISHED is never left, so a sweep runs
     * at most once per launch.
     */
    private static State state = State.IDLE;
    /**
     * Built by collectMobs, and null until begin or dumpAllModelTrees has run.
     */
    private static List<Subject> queue;
    /**
     * Names of subjects for which no live ragdoll existed right after spawning, reported in the
     * summary.
     */
    private static final List<String> missing = new ArrayList<>();
    /**
     * Position in queue of the current subject, so each FILMING and COOLDOWN step works on
     * queue.get(index).
     */
    private static int index;
    /**
     * Countdown for WARMUP and COOLDOWN, while elapsed counts FILMING ticks and shotIndex points
     * at the next SHOT_TICKS entry.
     */
    private static int timer;
    private static int elapsed;
    private static int shotIndex;
    /**
     * Player yaw captured once in begin. Spawn directions and reference facing are derived from
     * it, so the turning done by aimAt does not make later spawn points drift.
     */
    private static float baseYaw;
    /**
     * The marker is checked only on the first tick, so creating the file later has no effect until
     * the client restarts.
     */
    private static boolean checkedMarker;
    private static boolean armed;

    private RagdollAutoTest() {}

    /**
     * Must be called every client tick. While no world or player is present it returns early
     * without touching state, so leaving a world pauses the sweep where it is instead of resetting
     * it.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        if (!checkedMarker) {
            checkedMarker = true;
            armed = Files.exists(mc.f_91069_.toPath().resolve(ARM_FILE));
            if (armed) SarosRagdollMod.LOG.info("[ragdoll-autotest] armed, sweep starts on world join");
        }
        if (!armed || state == State.FINISHED) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        switch (state) {
            case IDLE -> begin(mc);
            // Pre-decrement means that with timer at 100, SPAWN is entered on the 100th WARMUP
            // tick.
            case WARMUP -> { if (--timer <= 0) state = State.SPAWN; }
            case SPAWN -> spawnCurrent(mc);
            case FILMING -> film(mc);
            case COOLDOWN -> {
                // With three subjects, the cooldown after index 2 raises index to 3, which equals
                // queue.size(), so the sweep finishes instead of spawning.
                if (--timer <= 0) {
                    index++;
                    if (index >= queue.size()) {
                        state = State.FINISHED;
                        finish(mc);
                    } else {
                        state = State.SPAWN;
                    }
                }
            }
            // FINISHED already returned above, so only it can reach this branch.
            default -> { }
        }
    }

    /**
     * Takes the model straight from a LivingEntityRenderer. Any other renderer is searched from
     * its own class up through its superclasses, and the first non-null field typed as an
     * EntityModel is returned. Reflection failures skip that field, and null means nothing was
     * found.
     */
    @Nullable
    private static EntityModel<?> modelOf(@Nullable EntityRenderer<?> r) {
        if (r == null) return null;
        if (r instanceof LivingEntityRenderer<?, ?> lr) return lr.m_7200_();
        // other renderers: look for a model field by reflection
        for (Class<?> c = r.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (EntityModel.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(r);
                        if (v instanceof EntityModel<?> m) return m;
                    } catch (Throwable ignored) { }
                }
            }
        }
        return null;
    }

    /**
     * Writes only the dump, without running the sweep. It reuses the sweep's queue if one was
     * already built, and probes are created in the current level.
     */
    public static void dumpAllModelTrees(Minecraft mc) {
        if (queue == null || queue.isEmpty()) queue = collectMobs(mc);
        dumpModelTrees(mc);
    }

    /**
     * Writes one section per adult subject, since babies share their type's renderer and skeleton.
     * Each section holds the model class, the part tree of every root and then the skeleton's
     * bones and layers. Any failure for a subject is written into the text rather than stopping
     * the dump, and the file is overwritten each time.
     */
    private static void dumpModelTrees(Minecraft mc) {
        StringBuilder sb = new StringBuilder();
        for (Subject subject : queue) {
            if (subject.baby()) continue;
            sb.append("=== ").append(subject.name()).append('\n');
            try {
                Entity probe = subject.type().m_20615_(mc.f_91073_);
                if (probe == null) {
                    sb.append("  (cannot instantiate)\n");
                    continue;
                }
                EntityRenderer<?> r =
                        mc.m_91290_().m_114382_(probe);
                EntityModel<?> model = modelOf(r);
                if (model == null) {
                    sb.append("  (no EntityModel found on ")
                            .append(r == null ? "null" : r.getClass().getSimpleName()).append(")\n");
                    probe.m_146870_();
                    continue;
                }
                // This branch is reached only with a non-null model, which for a null renderer is
                // impossible, so r is non-null here.
                if (!(r instanceof LivingEntityRenderer<?, ?>)) {
                    sb.append("  NOTE: not a LivingEntityRenderer (")
                            .append(r.getClass().getSimpleName())
                            .append(") - provider currently falls back to a single rigid box\n");
                }
                sb.append("  model: ").append(model.getClass().getName()).append('\n');
                // Keyed by instance identity so each ModelPart object maps to the child key it was
                // found under, letting dumpBones label bones by their part.
                IdentityHashMap<ModelPart, String> names =
                        new IdentityHashMap<>();
                for (NamedRoot root : rootsOf(model)) {
                    dumpPart(sb, root.name, root.part, 1);
                    nameParts(names, root.name, root.part);
                }
                probe.m_146870_();

                dumpBones(sb, subject.type(), mc, names);
            } catch (Throwable t) {
                sb.append("  (failed: ").append(t).append(")\n");
            }
        }
        try {
            Files.writeString(mc.f_91069_.toPath().resolve("ragdoll-model-trees.txt"),
                    sb.toString(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            SarosRagdollMod.LOG.warn("[ragdoll-autotest] could not write model tree dump", e);
        }
    }

    /**
     * Walks the part and all its descendants depth first. If the same instance is reached twice,
     * the later name wins.
     */
    private static void nameParts(IdentityHashMap<ModelPart, String> out,
                                  String name,
                                  ModelPart part) {
        out.put(part, name);
        for (Map.Entry<String, ModelPart> e : ModelPartAccess.children(part).entrySet()) {
            nameParts(out, e.getKey(), e.getValue());
        }
    }

    /**
     * Builds the skeleton through the provider and lists each bone's index, part name, parent
     * index, half extents, rest center and mass to one decimal. A null skeleton is reported as the
     * rigid fallback, bones without a part show "(rigid)", and parts missing from names show "?".
     */
    private static void dumpBones(StringBuilder sb, EntityType<?> type, Minecraft mc,
                                  IdentityHashMap<ModelPart, String> names) {
        try {
            MobSkeleton sk =
                    new VanillaModelSkeletonProvider()
                            .build(type, mc.f_91073_, false);
            if (sk == null) {
                sb.append("  BONES: (none - rigid fallback)\n");
                return;
            }
            sb.append("  BONES: ").append(sk.bones.size()).append(" (root=").append(sk.rootIndex).append(")\n");
            for (int i = 0; i < sk.bones.size(); i++) {
                Bone b = sk.bones.get(i);
                String n = b.part == null ? "(rigid)" : names.getOrDefault(b.part, "?");
                sb.append("    [").append(i).append("] ").append(n)
                        .append(" parent=").append(b.parentIndex)
                        .append(" half=(").append(fmt(b.halfExtents.x)).append(',')
                        .append(fmt(b.halfExtents.y)).append(',').append(fmt(b.halfExtents.z)).append(')')
                        .append(" center=(").append(fmt(b.restCenter.x)).append(',')
                        .append(fmt(b.restCenter.y)).append(',').append(fmt(b.restCenter.z)).append(')')
                        .append(" mass=").append(fmt(b.mass)).append('\n');
            }
            if (!sk.layers.isEmpty()) {
                sb.append("  LAYERS: ").append(sk.layers.size()).append('\n');
                for (SkeletonLayer l : sk.layers) {
                    // The name is looked up only when the layer's bone index is in range and that
                    // bone has a part, so a bad index prints "?" instead of throwing.
                    String boneName = (l.boneIndex >= 0 && l.boneIndex < sk.bones.size()
                            && sk.bones.get(l.boneIndex).part != null)
                            ? names.getOrDefault(sk.bones.get(l.boneIndex).part, "?") : "?";
                    sb.append("    -> bone[").append(l.boneIndex).append("] ").append(boneName)
                            .append(" pivot=(").append(fmt(l.part.f_104200_)).append(',')
                            .append(fmt(l.part.f_104201_)).append(',').append(fmt(l.part.f_104202_)).append(')')
                            .append(" inflate=").append(l.inflate);
                    // Cubes are appended as three min..max ranges, in the same format dumpPart
                    // uses.
                    for (ModelPart.Cube c
                            : ModelPartAccess.cubes(l.part)) {
                        sb.append(" [").append(fmt(c.f_104335_)).append("..").append(fmt(c.f_104338_))
                                .append(' ').append(fmt(c.f_104336_)).append("..").append(fmt(c.f_104339_))
                                .append(' ').append(fmt(c.f_104337_)).append("..").append(fmt(c.f_104340_)).append(']');
                    }
                    sb.append(" type=").append(l.renderType).append('\n');
                }
            }
        } catch (Throwable t) {
            sb.append("  BONES: (failed: ").append(t).append(")\n");
        }
    }

    /**
     * A root part paired with the label it is printed under.
     */
    private record NamedRoot(String name, ModelPart part) {}

    /**
     * A HierarchicalModel yields its single root under the label "root". Any other model yields
     * every non-null field declared with the exact type ModelPart, from its class up through its
     * superclasses, each named after its field.
     */
    private static List<NamedRoot> rootsOf(EntityModel<?> model) {
        List<NamedRoot> out = new ArrayList<>();
        if (model instanceof HierarchicalModel<?> hm) {
            out.add(new NamedRoot("root", hm.m_142109_()));
            return out;
        }
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ModelPart.class) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(model);
                        if (v instanceof ModelPart mp) {
                            out.add(new NamedRoot(f.getName(), mp));
                        }
                    } catch (Throwable ignored) { }
                }
            }
        }
        return out;
    }

    /**
     * Prints one line per part, indented two spaces per depth level, then recurses into its
     * children. Roots start at depth 1, so a root gets two spaces and its children four.
     */
    private static void dumpPart(StringBuilder sb, String name,
                                  ModelPart part, int depth) {
        List<ModelPart.Cube> cubes = ModelPartAccess.cubes(part);
        sb.append("  ".repeat(depth)).append(name)
                .append(" pivot=(").append(fmt(part.f_104200_)).append(',')
                .append(fmt(part.f_104201_)).append(',').append(fmt(part.f_104202_)).append(") cubes=").append(cubes.size());
        for (ModelPart.Cube c : cubes) {
            sb.append(" [").append(fmt(c.f_104335_)).append("..").append(fmt(c.f_104338_))
                    .append(' ').append(fmt(c.f_104336_)).append("..").append(fmt(c.f_104339_))
                    .append(' ').append(fmt(c.f_104337_)).append("..").append(fmt(c.f_104340_)).append(']');
        }
        sb.append('\n');
        for (Map.Entry<String, ModelPart> e
                : ModelPartAccess.children(part).entrySet()) {
            dumpPart(sb, e.getKey(), e.getValue(), depth + 1);
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator on any system locale, so 1.26f always
     * prints as "1.3".
     */
    private static String fmt(float f) {
        return String.format(Locale.ROOT, "%.1f", f);
    }

    /**
     * Starts the sweep on the first tick with a world. It builds the queue and writes the dump,
     * resets the progress fields, records the player's yaw and enters WARMUP.
     */
    private static void begin(Minecraft mc) {
        queue = collectMobs(mc);
        dumpModelTrees(mc);
        index = 0;
        missing.clear();
        timer = WARMUP_TICKS;
        state = State.WARMUP;
        baseYaw = mc.f_91074_.m_146908_();

        mc.f_91066_.f_92062_ = true;          // F1 equivalent, no overlay in the shots
        mc.f_91066_.f_92126_ = false;

        // The commands are queued to the integrated server's thread and run later, not within this
        // tick. Without an integrated server nothing is sent, and the gamemode command targets the
        // local player by profile name.
        runServerCommands(mc, "time set noon",
                "weather clear",
                "gamerule doDaylightCycle false",
                "gamerule doWeatherCycle false",
                "gamerule doMobSpawning false",
                "gamemode spectator " + mc.f_91074_.m_36316_().getName());

        // Tilts the view with a fixed pitch of 12 before the first subject is aimed at.
        mc.f_91074_.m_146926_(12f);

        SarosRagdollMod.LOG.info("[ragdoll-autotest] sweeping {} mob types", queue.size());
    }

    /**
     * Places subject number index ahead of the player along baseYaw. Distance is DISTANCE times
     * the mob's size, but never less than DISTANCE: a size of 0.6 gives 3.2 and a size of 4 gives
     * 12.8. At yaw 0 the forward vector (fx, fz) is (0, 1), along +Z, and at yaw 90 it is (-1, 0).
     */
    private static void spawnCurrent(Minecraft mc) {
        ClientRagdollManager.get().clearAll();
        Subject subject = queue.get(index);
        double distance = DISTANCE * Math.max(1.0, sizeOf(mc, subject.type()));
        double yawRad = Math.toRadians(baseYaw);
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double x = mc.f_91074_.m_20185_() + fx * distance;
        double y = mc.f_91074_.m_20186_() + DROP;
        double z = mc.f_91074_.m_20189_() + fz * distance;
        // turn toward the spawn point first so the ragdoll faces the camera
        aimAt(mc, new Vec3(x, y + Math.max(0.3, subject.type().m_20679_() * 0.5), z));
        // The ragdoll is turned half a circle from the player's new yaw, so it faces back toward
        // the camera.
        float facing = mc.f_91074_.m_146908_() + 180f;
        ClientRagdollManager.get().spawn(subject.type(), -1, x, y, z,
                facing, 0f, 0f, 0f, subject.baby(), 400);
        // Checked immediately after the spawn call, so a subject counts as missing if no live
        // ragdoll exists at that moment.
        if (!ClientRagdollManager.get().hasLiveRagdoll()) {
            missing.add(subject.name());
        }
        // the same mob standing off to the side, so the toppled figure
        // has something to be measured against
        double side = 1.2 + sizeOf(mc, subject.type()) * 0.9;
        spawnReference(mc, subject, x - fz * side, y, z + fx * side);
        elapsed = 0;
        shotIndex = 0;
        state = State.FILMING;
        // Calling film here counts the spawn tick as elapsed 0.
        film(mc);
    }

    /**
     * Each call aims at the ragdoll's first root position, takes every shot whose tick has been
     * reached, then advances elapsed. With SHOT_TICKS starting at 2, the first shot is taken on
     * the third film call, counting the spawn tick. After the shot at 55, the ragdolls are cleared
     * and COOLDOWN begins.
     */
    private static void film(Minecraft mc) {
        Subject subject = queue.get(index);
        // hold the view on the topple, not on where the mob stood
        aimAt(mc, ClientRagdollManager.get().firstRootPos());

        while (shotIndex < SHOT_TICKS.length && elapsed >= SHOT_TICKS[shotIndex]) {
            // Index 7, name "cow" and the first shot give "ragdoll_007_cow_1.png", with shots
            // numbered from 1.
            String file = String.format("ragdoll_%03d_%s_%d.png", index, subject.name(), shotIndex + 1);
            try {
                Screenshot.m_92295_(mc.f_91069_, file,
                        mc.m_91385_(), c -> { });
            } catch (Throwable t) {
                SarosRagdollMod.LOG.warn("[ragdoll-autotest] screenshot failed for {}", subject.name(), t);
            }
            shotIndex++;
        }
        elapsed++;
        if (shotIndex >= SHOT_TICKS.length) {
            ClientRagdollManager.get().clearAll();
            timer = COOLDOWN_TICKS;
            state = State.COOLDOWN;
        }
    }

    /**
     * Clears ragdolls, shows the GUI again and writes the subject count and the missing list to
     * DONE_FILE. A write failure is only logged. Leaving and quitting are then queued on the
     * client thread.
     */
    private static void finish(Minecraft mc) {
        ClientRagdollManager.get().clearAll();
        mc.f_91066_.f_92062_ = false;
        StringBuilder sb = new StringBuilder();
        sb.append("swept ").append(queue.size()).append(" mob types\n");
        sb.append("no skeleton (nothing rendered): ").append(missing.size()).append('\n');
        for (String m : missing) sb.append("  ").append(m).append('\n');
        Path done = mc.f_91069_.toPath().resolve(DONE_FILE);
        try {
            Files.writeString(done, sb.toString(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            SarosRagdollMod.LOG.warn("[ragdoll-autotest] could not write {}", DONE_FILE, e);
        }
        SarosRagdollMod.LOG.info("[ragdoll-autotest] done, {} subjects, {} without a skeleton",
                queue.size(), missing.size());
        // leave the world and shut the client down
        mc.execute(() -> {
            try {
                // The quit call after this block runs even if leaving the world throws.
                if (mc.f_91073_ != null) mc.f_91073_.m_7462_();
                mc.m_91399_();
            } catch (Throwable ignored) { }
            mc.m_91395_();
        });
    }

    /**
     * Walks the registry in its iteration order and skips one excluded type. Each remaining type
     * is instantiated in the current level, and only LivingEntity instances become subjects. A
     * baby variant follows directly when the class hierarchy declares setBaby(boolean). Types
     * whose creation throws are dropped, and a missing id is named "unknown".
     */
    private static List<Subject> collectMobs(Minecraft mc) {
        List<Subject> out = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            if (type == EntityType.f_20532_) continue;
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(type);
            String name = id == null ? "unknown" : id.m_135815_();
            try {
                Entity probe = type.m_20615_(mc.f_91073_);
                if (probe instanceof LivingEntity) {
                    out.add(new Subject(type, false, name));
                    if (supportsBaby(probe)) out.add(new Subject(type, true, name + "_baby"));
                }
                if (probe != null) probe.m_146870_();
            } catch (Throwable ignored) {
                // types that cannot be created on the client are skipped
            }
        }
        return out;
    }

    /**
     * -1 means no reference is placed. Ids count downward, so the first reference gets -90000, the
     * next -90001, and so on.
     */
    private static int referenceId = -1;
    private static int nextReferenceId = -90000;

    /**
     * Removes the previous reference by its id before placing a new one, so at most one is present
     * at a time. The new copy gets its position, two rotations facing back along baseYaw, and a
     * fresh id, then is added to the client level under that id. Any failure leaves referenceId at
     * -1.
     */
    private static void spawnReference(Minecraft mc, Subject subject, double x, double y, double z) {
        if (mc.f_91073_ == null) return;
        if (referenceId != -1) {
            mc.f_91073_.m_171642_(referenceId, Entity.RemovalReason.DISCARDED);
            referenceId = -1;
        }
        try {
            Entity ref = subject.type().m_20615_(mc.f_91073_);
            if (ref == null) return;
            if (subject.baby()) setBaby(ref);
            ref.m_6034_(x, y, z);
            ref.m_146922_(baseYaw + 180f);
            ref.m_5616_(baseYaw + 180f);
            referenceId = nextReferenceId--;
            ref.m_20234_(referenceId);
            mc.f_91073_.m_104627_(referenceId, ref);
        } catch (Throwable t) {
            SarosRagdollMod.LOG.debug("[ragdoll-autotest] could not place reference for {}",
                    subject.name(), t);
            referenceId = -1;
        }
    }

    /**
     * Invokes the first setBaby(boolean) found, starting at the concrete class and walking up,
     * with true. It returns after that first match whether or not the call succeeded, using the
     * same match rule as supportsBaby so the two agree.
     */
    private static void setBaby(Entity e) {
        for (Class<?> c = e.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == boolean.class
                        && m.getName().equals("setBaby")) {
                    try {
                        m.setAccessible(true);
                        m.invoke(e, true);
                    } catch (Throwable ignored) { }
                    return;
                }
            }
        }
    }

    /**
     * Turns the player toward target. A null target, or one almost straight above or below
     * (horizontal distance under 1.0E-4), leaves the view unchanged because no yaw can be derived.
     * For a target along -X, dx is -1 and dz is 0, so atan2 gives 180 and the yaw becomes 90. That
     * matches the forward vector spawnCurrent uses for that yaw.
     */
    private static void aimAt(Minecraft mc, @Nullable Vec3 target) {
        if (target == null || mc.f_91074_ == null) return;
        double dx = target.f_82479_ - mc.f_91074_.m_20185_();
        double dz = target.f_82481_ - mc.f_91074_.m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 1.0E-4) return;
        // Minecraft yaw 0 looks toward +Z, so the yaw is atan2 minus 90
        mc.f_91074_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        // Positive pitch looks down, so the angle to a target above the player's m_20188_ height
        // is negated.
        mc.f_91074_.m_146926_((float) -Math.toDegrees(Math.atan2(target.f_82480_ - mc.f_91074_.m_20188_(), horiz)));
    }

    /**
     * Returns the larger of the type's two dimensions, used to scale spawn distance and the
     * reference's side offset.
     */
    private static double sizeOf(Minecraft mc, EntityType<?> type) {
        return Math.max(type.m_20678_(), type.m_20679_());
    }

    /**
     * True when any class from the entity's own up through its superclasses declares a method
     * named setBaby taking one boolean.
     */
    private static boolean supportsBaby(Entity probe) {
        for (Class<?> c = probe.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == boolean.class
                        && m.getName().equals("setBaby")) return true;
            }
        }
        return false;
    }

    /**
     * All commands run in order inside a single task on the server thread. A command that throws
     * is logged at debug level, and the rest still run.
     */
    private static void runServerCommands(Minecraft mc, String... commands) {
        IntegratedServer server = mc.m_91092_();
        if (server == null) return;
        server.execute(() -> {
            for (String cmd : commands) {
                try {
                    server.m_129892_().m_230957_(
                            server.m_129893_().m_81325_(4).m_81324_(),
                            cmd);
                } catch (Throwable t) {
                    SarosRagdollMod.LOG.debug("[ragdoll-autotest] command failed: {}", cmd, t);
                }
            }
        });
    }
}
