/*
 * Tests how NativeInstaller extracts the Bullet library into config/saros_mob_ragdoll/natives and
 * loads it, by faking the os.name and os.arch system properties. For foreign platforms it checks
 * that their own file is extracted but not loaded. For an unknown platform it checks that the game
 * still starts, accepts the spawn command and draws nothing. Finally, on the host, the versioned
 * library must be extracted over an old alias and loaded, and physics counts as ready only after
 * warmUp() succeeds.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Once the real native loads, load() returns early: the failing cases run first in this JVM.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NativeInstallerTest {
    private static final Path NATIVES = Path.of("config/saros_mob_ragdoll/natives");

    /**
     * Swaps the two platform properties only for the duration of r. They are restored in finally,
     * so a failing assertion can't leave later tests, or the rest of the JVM, on the faked
     * platform.
     */
    private static void withPlatform(String os, String arch, Runnable r) {
        String oldOs = System.getProperty("os.name"), oldArch = System.getProperty("os.arch");
        System.setProperty("os.name", os);
        System.setProperty("os.arch", arch);
        try {
            r.run();
        } finally {
            System.setProperty("os.name", oldOs);
            System.setProperty("os.arch", oldArch);
        }
    }

    @Test
    @Order(1)
    void foreignPlatformsExtractTheirOwnNativeAndStayUnloaded() throws Exception {
        // Each row gives os.name, os.arch and the file name expected to appear for that platform.
        String[][] cases = {
                {"Windows 10", "aarch64", "Windows64ReleaseSp_22.0.3_bulletjme.dll"},
                {"Mac OS X", "x86_64", "MacOSX64ReleaseSp_22.0.3_libbulletjme.dylib"},
                {"Mac OS X", "aarch64", "MacOSX_ARM64ReleaseSp_22.0.3_libbulletjme.dylib"}};
        for (String[] c : cases) {
            // The folder is cleared before each case, so the file's presence proves that this
            // load() call extracted it.
            Game.deleteTree(NATIVES);
            withPlatform(c[0], c[1], NativeInstaller::load);
            assertTrue(Files.exists(NATIVES.resolve(c[2])), c[2]);
            // Extraction alone leaves the library unloaded for these platforms.
            assertFalse(NativeInstaller.isLoaded(), c[2]);
        }
    }

    @Test
    @Order(2)
    void withoutTheNativeSpawnsAreDropped() throws Exception {
        Game[] game = new Game[1];
        // The Game is built inside the lambda so that the mod starts while the fake platform is
        // set. The one-element array carries it out, because a lambda can only capture effectively
        // final locals.
        withPlatform("Plan 9", "amd64", () -> {
            try {
                game[0] = new Game("fabric");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(NativeInstaller.isPhysicsReady());
        String out = game[0].run("/saros_spawn_ragdoll minecraft:pig");
        // The command still replies as usual; only the drawing is skipped, as the empty parts list
        // after the next tick shows.
        assertEquals("Spawned a ragdoll of minecraft:pig\n", out);
        assertEquals(0, Game.parts(game[0].run("tick")).size());
    }

    @Test
    @Order(3)
    void realLoadExtractsTheBundledNativeAndWarmUpMakesPhysicsReady() throws Exception {
        Game.deleteTree(NATIVES);
        // Expects a Linux host and picks the ARM64 or the 64-bit x86 library name from os.arch.
        String platform = System.getProperty("os.arch").contains("aarch64") ? "Linux_ARM64" : "Linux64";
        // The unversioned alias left by an earlier native version is replaced.
        Path alias = NATIVES.resolve(platform + "ReleaseSp_libbulletjme.so");
        Files.createDirectories(NATIVES);
        // The alias is seeded with other contents so the mismatch check below can tell whether it
        // was replaced.
        Files.writeString(alias, "earlier native");
        NativeInstaller.load();
        Path target = NATIVES.resolve(platform + "ReleaseSp_22.0.3_libbulletjme.so");
        assertTrue(Files.exists(target));
        // Files.mismatch returns -1 only when both files have identical bytes, so the alias now
        // holds the versioned library.
        assertEquals(-1, Files.mismatch(target, alias));
        assertTrue(NativeInstaller.isLoaded());
        // Loading is not enough: physics counts as ready only after warmUp() has run and returned
        // true.
        assertFalse(NativeInstaller.isPhysicsReady());
        assertTrue(NativeInstaller.warmUp());
        assertTrue(NativeInstaller.isPhysicsReady());
    }
}
