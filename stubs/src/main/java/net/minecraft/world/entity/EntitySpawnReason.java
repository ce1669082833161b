// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD, COMMAND
}