/*
 * Spawns a pig ragdoll and lets it settle for 30 ticks. The player then looks down at pitch 60 and
 * holds the grab key. After the view turns to yaw 90, every dragged part must lie at x below -0.3.
 * After the key is released, all six thrown parts must have travelled past x = -3.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class GrabTest {

    @Test
    void grabDragsAndThrowsAlongTheView() throws Exception {
        Game game = new Game("forge");
        game.run("/saros_spawn_ragdoll minecraft:pig", "tick 30", "look 0 60", "key key.saros_mob_ragdoll.grab down", "tick 3");
        List<Game.Part> dragged = Game.parts(game.run("look 90 30", "tick 5"));
        List<Game.Part> thrown = Game.parts(game.run("key key.saros_mob_ragdoll.grab up", "tick 10"));
        assertEquals(6, thrown.size());
        // In Minecraft, yaw 90 faces negative x, so both dragging and throwing move the parts
        // toward negative x.
        for (Game.Part p : dragged) assertTrue(p.x() < -0.3, "dragged " + p);
        for (Game.Part p : thrown) assertTrue(p.x() < -3, "thrown " + p);
    }
}
