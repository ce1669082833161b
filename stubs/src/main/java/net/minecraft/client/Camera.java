// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** First person: the camera sits at the player's eyes. */
public class Camera {

    public Vec3 position() {
        return Minecraft.getInstance().player.getEyePosition(1.0f);
    }
}