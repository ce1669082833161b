/*
 * Runs pig ragdolls in one shared Forge game. It checks that a ragdoll falls and comes to rest on
 * the floor, that it disappears when its lifetime ends, that pausing freezes both its motion and
 * its age, and that changing dimension drops it. Before each test the lifetime goes back to 10
 * seconds and fade-out back on, the game is unpaused, all ragdolls are cleared and the player
 * returns to (0.5, 64, 0.5).
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimulationTest {

    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = new Game("forge");
    }

    @BeforeEach
    void cleanHost() {
        ModConfig.RAGDOLL_LIFETIME.set(10);
        ModConfig.FADE_OUT.set(true);
        // "pause off" comes first, so a test that ended paused can't freeze the next test's setup.
        game.run("pause off", "/saros_spawn_ragdoll clear", "tp 0.5 64 0.5", "tick");
    }

    @Test
    void fallsAndComesToRestOnTheFloor() {
        // Spawning after a move to y 70 gives the pig room to fall before it reaches the floor.
        double start = Game.parts(game.run("tp 0.5 70 0.5", "/saros_spawn_ragdoll minecraft:pig", "tick")).get(0).y();
        List<Game.Part> parts = List.of();
        double lowest = Double.MAX_VALUE;
        for (int i = 0; i < 60; i++) {
            parts = Game.parts(game.run("tick"));
            // Ten ticks in, the first part must already be half a block below where it started.
            if (i == 9) assertTrue(parts.get(0).y() < start - 0.5, "falling after 10 ticks");
            for (Game.Part p : parts) lowest = Math.min(lowest, p.y());
        }
        assertEquals(6, parts.size());
        // After 61 ticks every part rests between y 64 and 65.5, on top of the floor.
        for (Game.Part p : parts) assertTrue(p.y() > 64 && p.y() < 65.5, p.toString());
        // Across every tick, no part ever dipped more than 0.1 below y 64.
        assertTrue(lowest > 63.9, "sank to " + lowest);
    }

    @Test
    void expiresAfterItsLifetime() {
        ModConfig.RAGDOLL_LIFETIME.set(1);
        ModConfig.FADE_OUT.set(false);
        // A 1-second lifetime is 20 ticks: spawn plus 19 ticks still shows six parts, and the 20th
        // tick removes them. Fade-out is off, so nothing changes before then.
        assertEquals(6, Game.parts(game.run("/saros_spawn_ragdoll minecraft:pig", "tick 19")).size());
        assertEquals(0, Game.parts(game.run("tick")).size());
    }

    @Test
    void pauseFreezesItAndItsLifetime() {
        ModConfig.RAGDOLL_LIFETIME.set(1);
        ModConfig.FADE_OUT.set(false);
        // Five ticks of motion pass from y 70, then the game pauses.
        game.run("tp 0.5 70 0.5", "/saros_spawn_ragdoll minecraft:pig", "tick 5", "pause on");
        List<Game.Part> frozen = Game.parts(game.run("tick"));
        // Forty paused ticks leave every part exactly where it was.
        assertEquals(frozen, Game.parts(game.run("tick 40")));
        // Paused ticks don't age the ragdoll: 5 + 13 = 18 live ticks is under the lifetime of 20,
        // so it is still drawn.
        assertEquals(6, Game.parts(game.run("pause off", "tick 13")).size());
    }

    @Test
    void changingDimensionDropsIt() {
        game.run("/saros_spawn_ragdoll minecraft:pig", "tick");
        String nether = game.run("dimension minecraft:the_nether", "tick");
        String back = game.run("dimension minecraft:overworld", "tick");
        assertEquals(0, Game.parts(nether).size());
        // The ragdoll is gone in the nether, and returning to the overworld does not bring it
        // back.
        assertEquals(0, Game.parts(back).size());
    }
}
