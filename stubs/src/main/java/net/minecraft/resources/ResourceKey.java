// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
}