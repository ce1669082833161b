/*
 * Plays a Forge game and kills two entities: another player, then a zombie. Killing the player
 * must send no spawn packet and draw nothing. Killing the zombie must send exactly one
 * PacketSpawnMobRagdoll with the zombie's id, position, an outward velocity and a lifetime, and it
 * must draw a six-part ragdoll. The client handler is wrapped, so each packet is recorded and
 * still passed on to the installed handler that builds the ragdoll.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import de.zaltatia.sarosmobragdoll.network.NetworkHandler;
import de.zaltatia.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import org.junit.jupiter.api.Test;

class DeathTest {

    @Test
    void aKilledMobFallsAsARagdollAndAKilledPlayerDoesNot() throws Exception {
        Game game = new Game("forge");
        List<PacketSpawnMobRagdoll> received = new ArrayList<>();
        Consumer<PacketSpawnMobRagdoll> handler = NetworkHandler.clientHandler;
        NetworkHandler.clientHandler = p -> {
            received.add(p);
            // Forwarding to the saved handler is what lets the part count below see a ragdoll.
            handler.accept(p);
        };

        // Another player, whom this client's player tracks.
        String out = game.run("kill " + game.run("summon minecraft:player 3 64 0").trim(), "tick");
        assertTrue(received.isEmpty());
        assertEquals(0, Game.parts(out).size());

        int zombie = Integer.parseInt(game.run("summon minecraft:zombie 3.5 64 4.5").trim());
        out = game.run("kill " + zombie, "tick");
        assertEquals(1, received.size());
        PacketSpawnMobRagdoll p = received.get(0);
        assertEquals(zombie, p.entityId);
        assertEquals(3.5, p.x);
        assertEquals(4.5, p.z);
        // Away from the player at (0.5, 64, 0.5): offset (3, 4) normalizes to (0.6, 0.8).
        assertEquals(3.6, p.vx, 1e-4);
        // The horizontal direction (0.6, 0.8) is scaled to speed 6, giving (3.6, 4.8), and the
        // upward speed is 2.0.
        assertEquals(2.0, p.vy, 1e-4);
        assertEquals(4.8, p.vz, 1e-4);
        // 200 ticks is the default 10-second lifetime at 20 ticks a second; the config was reset
        // to defaults when the game started.
        assertEquals(200, p.lifeTicks);
        assertEquals(6, Game.parts(out).size());
        // The dead zombie's id is among the entities listed as invisible in the last frame, while
        // its ragdoll supplies the six drawn parts.
        assertTrue(List.of(Game.invisible(out).split(" ")).contains(String.valueOf(zombie)));
    }
}
