// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}