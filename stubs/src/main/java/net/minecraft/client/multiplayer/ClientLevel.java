// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }
}