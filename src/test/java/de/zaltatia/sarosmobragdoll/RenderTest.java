/*
 * Checks how a spawned pig ragdoll is drawn over its default 200-tick life. Its six parts appear
 * near the spawn point as entity_cutout at alpha 1 until the last second. From then on they are
 * drawn as entity_translucent with a shared alpha that falls. With fade-out off they stay opaque
 * until the last tick and then vanish. One Forge game is shared by every test, so each test first
 * clears ragdolls and turns fade-out back on.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RenderTest {

    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("forge");
    }

    @BeforeEach
    void cleanHost() {
        ModConfig.FADE_OUT.set(true);
        // Clearing and then ticking once ensures that no ragdoll left over from an earlier test is
        // in the frame.
        game.run("/saros_spawn_ragdoll clear", "tick");
    }

    /**
     * Requires six parts that all share one render type and one alpha.
     */
    private static void assertAll(List<Game.Part> parts, String type, double alpha) {
        assertEquals(6, parts.size());
        for (Game.Part p : parts) {
            assertEquals(type, p.renderType());
            assertEquals(alpha, p.alpha());
        }
    }

    @Test
    void drawsOpaqueAtTheSpawnThenFadesThroughTheLastSecond() {
        List<Game.Part> parts = Game.parts(game.run("/saros_spawn_ragdoll minecraft:pig", "tick"));
        assertAll(parts, "entity_cutout", 1.0);
        // The launcher adds the eye position back, so an uncorrected submission lands ~65 blocks too high.
        for (Game.Part p : parts) {
            assertTrue(Math.abs(p.x() - 0.5) < 1 && Math.abs(p.y() - 64.5) < 1 && Math.abs(p.z() - 0.5) < 1, p.toString());
        }
        // Spawn plus 1 and 178 ticks makes tick 179, still before the last 20 ticks of the 200.
        assertAll(Game.parts(game.run("tick 178")), "entity_cutout", 1.0);
        // Tick 180 starts the final second, so the parts switch to translucent; ten ticks later,
        // at tick 190, alpha must be lower still.
        List<Game.Part> early = Game.parts(game.run("tick"));
        List<Game.Part> late = Game.parts(game.run("tick 10"));
        assertAll(early, "entity_translucent", early.get(0).alpha());
        assertAll(late, "entity_translucent", late.get(0).alpha());
        assertTrue(early.get(0).alpha() < 1 && late.get(0).alpha() < early.get(0).alpha());
    }

    @Test
    void staysOpaqueToTheEndWithoutFadeOut() {
        ModConfig.FADE_OUT.set(false);
        // After 199 ticks the ragdoll is still fully opaque, and the 200th tick removes it.
        assertAll(Game.parts(game.run("/saros_spawn_ragdoll minecraft:pig", "tick 199")), "entity_cutout", 1.0);
        assertEquals(0, Game.parts(game.run("tick")).size());
    }
}
