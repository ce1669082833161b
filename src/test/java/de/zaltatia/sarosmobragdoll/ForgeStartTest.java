/*
 * Starts the game through the Forge path and checks the same startup results as the Fabric test: a
 * config file exists, physics is ready, a killed zombie gives six drawn parts after two ticks, and
 * the grab key runs silently.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import org.junit.jupiter.api.Test;

class ForgeStartTest {

    @Test
    void forgeLoadsTheModThroughItsBuses() throws Exception {
        Game game = new Game("forge");
        assertTrue(Files.exists(Path.of("config/saros_mob_ragdoll.json")));
        assertTrue(NativeInstaller.isPhysicsReady());
        // Trimming turns the summon reply into a bare entity id for the kill command.
        String id = game.run("summon minecraft:zombie 3 64 0").trim();
        assertEquals(6, Game.parts(game.run("kill " + id, "tick 2")).size());
        assertEquals("", game.run("key key.saros_mob_ragdoll.grab down"));
    }
}
