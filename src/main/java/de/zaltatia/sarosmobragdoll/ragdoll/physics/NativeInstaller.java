/*
 * Puts the platform's Libbulletjme native library on disk and loads it, then separately checks
 * that Bullet physics can actually be used. load() builds a versioned file name from the OS and
 * CPU, extracts the matching resource from the JAR into the config natives folder if no file of
 * that name exists there, and copies it under an unversioned alias. It then tries
 * NativeLibraryLoader and falls back to System.load on the versioned file. warmUp() does not check
 * the loaded flag; it only succeeds once the native library is in place, and it alone sets
 * physicsReady.
 */
package de.zaltatia.sarosmobragdoll.ragdoll.physics;

import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.system.JmeSystem;
import com.jme3.system.NativeLibraryLoader;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the Bullet/Libbulletjme native library shipped inside the mod JAR.
 *
 * <p>The bundled native is extracted to {@code config/saros_mob_ragdoll/natives/}.
 * Loading is first attempted through {@link NativeLibraryLoader}; if that
 * fails, the extracted file is loaded via {@link System#load(String)}.
 */
public final class NativeInstaller {
    private static final Logger LOG = LogManager.getLogger("saros_mob_ragdoll.native");

    /**
     * Only the extracted file name carries this version, so bundled resources under /natives/ must
     * use the same version string or extraction finds nothing.
     */
    private static final String VERSION = "22.0.3";
    /**
     * Set only after a load succeeds, so a failed load leaves it false and a later call tries the
     * whole sequence again.
     */
    private static boolean loaded = false;
    private static final String BUILD_TYPE = "Release";
    private static final String FLAVOR = "Sp";

    private NativeInstaller() {
    }

    public static synchronized void load() {
        if (loaded) return;
        try {
            String fileName = resolveNativeFileName();
            File dir = new File("config/saros_mob_ragdoll/natives");
            // The result of mkdirs is ignored; if the folder can't be made, the copy in
            // extractFromJar fails, no file exists, and the check below returns.
            if (!dir.exists()) dir.mkdirs();
            File target = new File(dir, fileName);

            // A file already present is reused as is; its contents are not compared with the
            // bundled resource.
            if (!target.exists()) {
                extractFromJar(fileName, target);
            }

            // Both a missing resource and a failed copy leave no file behind, so this single check
            // covers both cases.
            if (!target.exists()) {
                LOG.error("Libbulletjme native '{}' not bundled for this platform and not present in {} — ragdoll physics disabled.",
                        fileName, dir.getAbsolutePath());
                return;
            }

            boolean viaJme = false;
            try {
                // NativeLibraryLoader looks for the file under its own naming scheme (no version part)
                String expected = JmeSystem.getPlatform() + BUILD_TYPE + FLAVOR + "_" + baseNativeFileName();
                File aliased = new File(dir, expected);
                // Refreshed whenever it differs, so an alias left by another native version is replaced.
                if (!aliased.exists() || java.nio.file.Files.mismatch(target.toPath(), aliased.toPath()) != -1) {
                    java.nio.file.Files.copy(target.toPath(), aliased.toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                // A false result and a thrown error both lead to the System.load fallback below.
                viaJme = NativeLibraryLoader.loadLibbulletjme(true, dir, BUILD_TYPE, FLAVOR);
            } catch (Throwable t) {
                LOG.debug("NativeLibraryLoader.loadLibbulletjme failed, falling back to System.load: {}", t.toString());
            }

            if (!viaJme) {
                // An UnsatisfiedLinkError from here reaches the outer catch, so loaded stays
                // false.
                System.load(target.getAbsolutePath());
            }
            loaded = true;
            LOG.info("Loaded Libbulletjme native: {} (via {})", target.getAbsolutePath(), viaJme ? "NativeLibraryLoader" : "System.load");
        } catch (Throwable t) {
            LOG.error("Failed to load Libbulletjme native — ragdoll physics disabled.", t);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isPhysicsReady() {
        return physicsReady;
    }

    /**
     * Never reset once true; only the second construction in warmUp sets it.
     */
    private static boolean physicsReady = false;

    /**
     * Instantiates a BoxCollisionShape to trigger the Bullet native glue.
     * The first instantiation may throw under ModLauncher; it is retried once.
     *
     * <p>Returns {@code true} if physics is ready for use, {@code false}
     * otherwise.
     */
    public static boolean warmUp() {
        // First attempt may fail; the failure is only logged.
        try {
            new BoxCollisionShape(0.5f, 0.5f, 0.5f);
        } catch (Throwable expectedOnFirstTouch) {
            LOG.debug("Bullet native first-touch threw (expected under ModLauncher): {}",
                    expectedOnFirstTouch.toString());
        }
        // The result of this second attempt alone decides readiness, whatever the first attempt
        // did.
        try {
            new BoxCollisionShape(0.5f, 0.5f, 0.5f);
            LOG.info("Bullet physics ready.");
            physicsReady = true;
            return true;
        } catch (Throwable t) {
            LOG.error("Bullet physics unavailable after warm-up — ragdoll physics disabled.", t);
            return false;
        }
    }

    private static String resolveNativeFileName() {
        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(java.util.Locale.ROOT);
        // Windows ignores this flag and always maps to Windows64.
        boolean arm = arch.contains("aarch64") || arch.contains("arm");
        String platform;
        String name;
        if (os.contains("win")) {
            platform = "Windows64";
            name = "bulletjme.dll";
        } else if (os.contains("mac") || os.contains("darwin")) {
            platform = arm ? "MacOSX_ARM64" : "MacOSX64";
            name = "libbulletjme.dylib";
        } else if (os.contains("nux") || os.contains("nix") || os.contains("aix")) {
            platform = arm ? "Linux_ARM64" : "Linux64";
            name = "libbulletjme.so";
        } else {
            // Caught by load's outer handler, so an unsupported OS is logged and physics stays
            // disabled instead of crashing the caller.
            throw new RuntimeException("Unsupported OS for Libbulletjme: " + os + " / " + arch);
        }
        // For example, 64-bit Linux on x86 gives "Linux64ReleaseSp_22.0.3_libbulletjme.so".
        return platform + BUILD_TYPE + FLAVOR + "_" + VERSION + "_" + name;
    }

    private static void extractFromJar(String fileName, File target) {
        try {
            // The leading slash makes the path relative to the classpath root rather than to this
            // class's package.
            try (var in = NativeInstaller.class.getResourceAsStream("/natives/" + fileName)) {
                if (in == null) {
                    LOG.warn("No bundled native '/natives/{}' found on the classpath for this platform.", fileName);
                    return;
                }
                java.nio.file.Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                LOG.info("Extracted bundled native to {}", target.getAbsolutePath());
            }
        } catch (java.io.IOException e) {
            LOG.error("Failed to extract bundled native {}", fileName, e);
            // Removes a partly written file, because load would otherwise reuse it on the next run
            // without extracting again.
            target.delete();
        }
    }

    /**
     * Falls back to the .so name for any other OS, but load only calls this after
     * resolveNativeFileName has accepted the OS. If the platform prints as Linux64, the alias
     * becomes "Linux64ReleaseSp_libbulletjme.so".
     */
    private static String baseNativeFileName() {
        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (os.contains("win")) return "bulletjme.dll";
        if (os.contains("mac") || os.contains("darwin")) return "libbulletjme.dylib";
        return "libbulletjme.so";
    }

}
