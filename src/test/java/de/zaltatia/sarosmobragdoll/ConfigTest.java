/*
 * Checks how ModConfig.load reads and writes config/saros_mob_ragdoll.json. A missing file is
 * written out holding the five defaults, keys present in the file overwrite the in-memory values,
 * and absent keys leave them unchanged. When a value has the wrong type, keys read before it are
 * applied and the ones after it stay at their defaults. The config entries are static and shared
 * across tests, so defaults() resets them and deletes the file before every test.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    private static final Path FILE = Path.of("config/saros_mob_ragdoll.json");

    @BeforeEach
    void defaults() throws Exception {
        // Deleting the file sends load() down its create-with-defaults path unless the test writes
        // a file of its own first.
        Files.deleteIfExists(FILE);
        // These values match what the file-creation test expects to find written. Resetting them
        // keeps a value loaded by one test from leaking into the next through the static entries.
        ModConfig.RAGDOLL_LIFETIME.set(10);
        ModConfig.FADE_OUT.set(true);
        ModConfig.FADE_DURATION.set(1);
        ModConfig.PHYSICS_MODE.set("smooth");
        ModConfig.DEBUG.set(false);
    }

    private static void write(String json) throws Exception {
        // Game's constructor deletes the whole config tree, so the parent folder may be missing
        // when a test writes the file.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
    }

    @Test
    void missingFileIsCreatedWithTheDefaults() throws Exception {
        ModConfig.load();
        JsonObject obj = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        // Exactly five keys are written, so adding a config entry means raising this count and
        // adding an assertion for its key.
        assertEquals(5, obj.size());
        assertEquals(10, obj.get("RagdollLifetimeSeconds").getAsInt());
        assertEquals(true, obj.get("FadeOut").getAsBoolean());
        assertEquals(1, obj.get("FadeDurationSeconds").getAsInt());
        assertEquals("smooth", obj.get("PhysicsMode").getAsString());
        assertEquals(false, obj.get("debug").getAsBoolean());
    }

    @Test
    void valuesAreReadBack() throws Exception {
        write("{\"RagdollLifetimeSeconds\": 25, \"FadeOut\": false, \"FadeDurationSeconds\": 3,"
                + " \"PhysicsMode\": \"floppy\", \"debug\": true}");
        ModConfig.load();
        assertEquals(25, ModConfig.RAGDOLL_LIFETIME.get());
        assertEquals(false, ModConfig.FADE_OUT.get());
        assertEquals(3, ModConfig.FADE_DURATION.get());
        assertEquals("floppy", ModConfig.PHYSICS_MODE.get());
        assertEquals(true, ModConfig.DEBUG.get());
    }

    @Test
    void absentKeysKeepTheirDefaults() throws Exception {
        write("{\"FadeDurationSeconds\": 4}");
        ModConfig.load();
        assertEquals(4, ModConfig.FADE_DURATION.get());
        assertEquals(10, ModConfig.RAGDOLL_LIFETIME.get());
        assertEquals(true, ModConfig.FADE_OUT.get());
        assertEquals("smooth", ModConfig.PHYSICS_MODE.get());
        assertEquals(false, ModConfig.DEBUG.get());
    }

    @Test
    void badValueKeepsEarlierKeysAndLeavesLaterOnesAtTheirDefaults() throws Exception {
        // "abc" sits in the third key: lifetime 25 and FadeOut false come before it and are
        // applied, while fade duration, mode and debug after it stay at 1, "smooth" and false.
        write("{\"RagdollLifetimeSeconds\": 25, \"FadeOut\": false, \"FadeDurationSeconds\": \"abc\","
                + " \"PhysicsMode\": \"floppy\", \"debug\": true}");
        ModConfig.load();
        assertEquals(25, ModConfig.RAGDOLL_LIFETIME.get());
        assertEquals(false, ModConfig.FADE_OUT.get());
        assertEquals(1, ModConfig.FADE_DURATION.get());
        assertEquals("smooth", ModConfig.PHYSICS_MODE.get());
        assertEquals(false, ModConfig.DEBUG.get());
    }
}
