/*
 * Starts the game through the Fabric path and checks that startup wrote the config file and made
 * physics ready. It then checks that a killed zombie becomes a six-part ragdoll within two ticks
 * and that pressing the grab key prints nothing.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import de.zaltatia.sarosmobragdoll.ragdoll.physics.NativeInstaller;

import org.junit.jupiter.api.Test;

class FabricStartTest {

    @Test
    void fabricLoadsTheModFromItsMetadata() throws Exception {
        Game game = new Game("fabric");
        assertTrue(Files.exists(Path.of("config/saros_mob_ragdoll.json")));
        assertTrue(NativeInstaller.isPhysicsReady());
        String out = game.run("summon minecraft:zombie 3 64 0");
        // The summon reply is the new entity's id with surrounding whitespace, which is trimmed
        // before it goes into the kill command.
        out = game.run("kill " + out.trim(), "tick 2");
        assertEquals(6, Game.parts(out).size());
        assertEquals("", game.run("key key.saros_mob_ragdoll.grab down"));
    }
}
