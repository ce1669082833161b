package de.zaltatia.sarosmobragdoll.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Steps through every registered living mob (and its baby variant) as a client-side ragdoll,
 * with a reference mob summoned beside it on the integrated server.
 */
public final class RagdollParade {

    /** Ticks before the current subject is spawned again. */
    private static final int LOOP_TICKS = 100;
    /** Distance from the player (scaled up for large mobs). */
    private static final double DISTANCE = 3.2;
    /** Height above the player's feet at which the ragdoll spawns. */
    private static final double DROP = 0.6;

    private static List<Subject> queue;
    // index of the subject on screen (-1 = none yet)
    private static int index = -1;
    private static int timer;
    private static boolean running;

    private static boolean paused; // never set to true

    private RagdollParade() {}

    // one thing the parade can show: a mob type, either as an adult or as a baby.
    private static final class Subject {
        final EntityType<?> type;
        final boolean baby;
        final String name;

        Subject(EntityType<?> type, boolean baby, String name) {
            this.type = type;
            this.baby = baby;
            this.name = name;
        }
    }

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        // handle every queued key press
        while (RagdollKeybinds.PARADE_TOGGLE.m_90859_()) toggle(mc);
        while (RagdollKeybinds.PARADE_NEXT.m_90859_()) step(mc, +1);
        while (RagdollKeybinds.PARADE_BACK.m_90859_()) step(mc, -1);

        // when the timer runs out, the current subject is spawned again.
        if (!running || paused || mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Decrementing happens only while running with a world and player. Since show() resets
        // timer to LOOP_TICKS, the same subject respawns every 100 ticks until N or B moves on.
        if (--timer <= 0) {
            show(mc);
        }
    }

    private static void toggle(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (running) {
            running = false;
            // turn the joint debug overlay off again.
            de.zaltatia.sarosmobragdoll.ragdoll.physics.BoneRagdollPhysics.DEBUG_JOINTS = false;
            ClientRagdollManager.get().clearAll();
            clearReference(mc);
            say(mc, "Ragdoll parade stopped");
            return;
        }
        // (re)start: resume at the subject shown last (or the one saved on disk)
        // if it is still in the list, otherwise start from the top.
        List<Subject> fresh = collectMobs(mc);
        // The name must be read before queue is replaced on the next line; otherwise the old
        // position is lost and the parade always resumes from the saved file or the top.
        String wasOn = (queue != null && index >= 0 && index < queue.size()) ? queue.get(index).name : readLastSubject(mc);
        queue = fresh;
        // With no match, index stays -1, so the step(+1) below lands on subject 0.
        index = -1;
        if (wasOn != null) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).name.equals(wasOn)) {
                    // step() adds +1 before showing, so set -1 to land on i.
                    index = i - 1;
                    break;
                }
            }
        }
        running = true;
        // enable the joint debug overlay.
        de.zaltatia.sarosmobragdoll.ragdoll.physics.BoneRagdollPhysics.DEBUG_JOINTS = true;
        // dump every model tree to the log.
        RagdollAutoTest.dumpAllModelTrees(mc);
        paused = false;
        say(mc, "Ragdoll parade: " + queue.size()
                + " subjects - N next, B back, P stop (loops until you advance)");
        step(mc, +1); // show the first subject
    }

    /** Moves by {@code delta} subjects, wrapping around, and shows that one. */
    private static void step(Minecraft mc, int delta) {
        if (!running || queue == null || queue.isEmpty()) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        index += delta;
        // Wrapping jumps to the first or last entry rather than using a modulo, which is only
        // correct because delta is always +1 or -1.
        if (index >= queue.size()) index = 0;       // wrap to the start
        if (index < 0) index = queue.size() - 1;    // wrap to the end
        show(mc);
    }

    // clears the last ragdoll, spawns the current subject in front of you and shows its name in the action bar. the name is also saved to disk so the next start resumes there.
    private static void show(Minecraft mc) {
        // This guards against show() running before step() has set an index, for example when
        // index is still -1.
        if (queue == null || queue.isEmpty() || index < 0) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        timer = LOOP_TICKS;

        Subject s = queue.get(index);
        ClientRagdollManager.get().clearAll();

        // place it in front of the player, farther away for large mobs.
        double dist = DISTANCE * Math.max(1.0, Math.max(s.type.m_20678_(), s.type.m_20679_()));
        Vec3 look = mc.f_91074_.m_20154_();
        double fx = look.f_82479_;
        double fz = look.f_82481_;
        double len = Math.sqrt(fx * fx + fz * fz);
        // Looking straight up or down leaves almost no horizontal direction. Falling back to +z
        // avoids dividing by zero and getting NaN positions.
        if (len < 1.0E-4) { fx = 0; fz = 1; len = 1; }
        double x = mc.f_91074_.m_20185_() + fx / len * dist;
        double y = mc.f_91074_.m_20186_() + DROP;
        double z = mc.f_91074_.m_20189_() + fz / len * dist;
        // face the ragdoll towards the player.
        float camYaw = mc.f_91074_.m_146908_();
        float bodyYaw = camYaw + 180.0F;
        ClientRagdollManager.get().spawn(s.type, -1, x, y, z, bodyYaw, 0f, 0f, 0f, s.baby, 140);

        // summon the same mob on the integrated server beside the ragdoll as a reference,
        // tagged for cleanup; baby subjects are summoned as babies.
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(s.type);
        if (id != null) {
            double size = Math.max(s.type.m_20678_(), s.type.m_20679_());
            // For example, a size of 1.0 gives side = 1.2 + 0.9 = 2.1.
            double side = 1.2 + size * 0.9;
            // The offset (-fz, fx) is the look direction turned 90 degrees. Facing +z (fx=0, fz=1)
            // places the reference mob side blocks toward -x.
            double rx = x - fz / len * side;
            double rz = z + fx / len * side;
            // Both commands run in order in one server task, so the old reference is always killed
            // before the new one is summoned. They run later on the server thread, not during this
            // call.
            runServerCommands(mc,
                    "kill @e[tag=ragdolltest]",
                    String.format(java.util.Locale.ROOT,
                            "summon %s %.2f %.2f %.2f {NoAI:1b,Silent:1b,Invulnerable:1b,PersistenceRequired:1b,NoGravity:1b,DeathLootTable:\"\",Tags:[\"ragdolltest\"]%s}",
                            id, rx, y, rz, s.baby ? ",IsBaby:1b,Age:-1000" : ""));
        }

        // The name is written on every show, including the timed respawns.
        writeLastSubject(mc, s.name);
        say(mc, "[" + (index + 1) + "/" + queue.size() + "] " + s.name);
    }

    // best-effort single-line save of the current subject so the next start resumes at this mob.
    private static void writeLastSubject(Minecraft mc, String name) {
        try {
            java.nio.file.Files.writeString(mc.f_91069_.toPath().resolve(LAST_FILE), name,
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }
    @javax.annotation.Nullable
    private static String readLastSubject(Minecraft mc) {
        try {
            java.nio.file.Path p = mc.f_91069_.toPath().resolve(LAST_FILE);
            if (!java.nio.file.Files.exists(p)) return null;
            String s = java.nio.file.Files.readString(p, java.nio.charset.StandardCharsets.UTF_8).trim();
            // A file that is blank after trimming counts as no saved subject.
            return s.isEmpty() ? null : s;
        } catch (Throwable t) { return null; }
    }
    private static final String LAST_FILE = "ragdoll-parade-last.txt";

    // removes the reference mob tagged ragdolltest.
    private static void clearReference(Minecraft mc) {
        runServerCommands(mc, "kill @e[tag=ragdolltest]");
    }

    private static void say(Minecraft mc, String text) {
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_(text), true);
        }
    }

    // every living entity type except the player, each followed by its baby variant where supported
    private static List<Subject> collectMobs(Minecraft mc) {
        List<Subject> out = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            if (type == EntityType.f_20532_) continue; // skip the player
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(type);
            // This name is the key used for resuming. Baby entries get a " (baby)" suffix so they
            // never match the adult. Types whose id is null all share "unknown", and resuming
            // picks the first of them.
            String name = id == null ? "unknown" : id.m_135815_();
            try {
                Entity probe = type.m_20615_(mc.f_91073_);
                if (probe instanceof LivingEntity) {
                    out.add(new Subject(type, false, name));
                    if (supportsBaby(probe)) {
                        out.add(new Subject(type, true, name + " (baby)"));
                    }
                }
                // The probe exists only to test the type and is released on this line, whether or
                // not it was living.
                if (probe != null) probe.m_146870_();
            } catch (Throwable ignored) {
                // a type that cannot be instantiated client-side is simply not parade-able
            }
        }
        return out;
    }

    // true when some class in the mob's hierarchy declares setBaby(boolean).
    private static boolean supportsBaby(Entity probe) {
        // Declared methods include private ones, so a setBaby(boolean) of any visibility counts.
        // The walk stops before Object, which cannot declare it.
        for (Class<?> c = probe.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == boolean.class
                        && m.getName().equals("setBaby")) {
                    return true;
                }
            }
        }
        return false;
    }

    // runs the commands on the integrated server thread with permission level 4;
    // does nothing when there is no integrated server
    private static void runServerCommands(Minecraft mc, String... commands) {
        net.minecraft.client.server.IntegratedServer server = mc.m_91092_();
        if (server == null) return;
        server.execute(() -> {
            for (String cmd : commands) {
                try {
                    // Each command has its own try, so a failed kill does not stop the summon that
                    // follows.
                    server.m_129892_().m_230957_(
                            server.m_129893_().m_81325_(4).m_81324_(), cmd);
                } catch (Throwable t) {
                    de.zaltatia.sarosmobragdoll.SarosRagdollMod.LOG
                            .debug("[ragdoll-parade] command failed: {}", cmd, t);
                }
            }
        });
    }
}
