// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera mainCamera() {
        return mainCamera;
    }
}