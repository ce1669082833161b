/*
 * Checks the ragdoll spawn command in one Forge-loaded game that both tests share: a pig spawns
 * six parts beside the player, an unknown type adds none, and clear removes them all.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpawnCommandTest {

    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("forge");
    }

    @Test
    void spawnsAKnownTypeAtThePlayerAndRejectsAnUnknownOne() {
        assertEquals("Spawned a ragdoll of minecraft:pig\n", game.run("/saros_spawn_ragdoll minecraft:pig"));
        List<Game.Part> parts = Game.parts(game.run("tick"));
        assertEquals(6, parts.size());
        for (Game.Part p : parts) {
            // The player stands at (0.5, 64, 0.5), so each part must lie within one block, on
            // every axis, of the point half a block above its feet.
            assertTrue(Math.abs(p.x() - 0.5) < 1 && Math.abs(p.y() - 64.5) < 1 && Math.abs(p.z() - 0.5) < 1, p.toString());
        }
        assertEquals("Unknown entity type: minecraft:nothing\n", game.run("/saros_spawn_ragdoll minecraft:nothing"));
        assertEquals(6, Game.parts(game.run("tick")).size());
    }

    @Test
    void clearDropsEveryRagdoll() {
        String out = game.run("/saros_spawn_ragdoll minecraft:pig", "/saros_spawn_ragdoll minecraft:zombie", "tick");
        // At least twelve rather than exactly, since the shared game may still hold the other
        // test's pig.
        assertTrue(Game.parts(out).size() >= 12);
        assertEquals("Cleared mob ragdolls\n", game.run("/saros_spawn_ragdoll clear"));
        assertEquals(0, Game.parts(game.run("tick")).size());
    }
}
